/*
 * Course details nested inside an Order, exposed as public fields without accessors, so values are
 * read and written directly.
 */
package com.evrira.doyao.skeleton.bean.order;

import java.io.Serializable;

public class OrderCourseInfo  implements Serializable {

    public long cost;// 课时费用
    public int status;// 状态
    public String school_name;
    public String course_name;
    public String photo_url;
    public long assure_time_length;
    public int sale_status; // 课程销售状态
    public long expiry_time;// 有效期
    public long pay_end_time;

}
