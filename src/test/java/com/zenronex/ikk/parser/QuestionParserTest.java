package com.zenronex.ikk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.bean.playback.Course2;
import com.zenronex.ikk.bean.playback.Lecture;

import org.junit.Test;

import java.util.List;

/** The Q&A list and detail pages read what QuestionParser makes through Course2 and Lecture. */
public class QuestionParserTest {

    private static final String QUESTION = "{\"UID\":10001,\"CourseID\":1001,\"QID\":8001,\"SID\":101,"
            + "\"Answers\":1,\"CreateTime\":1500000000,\"Question\":\"Does Task 1 need a conclusion?\","
            + "\"NickName\":\"Ada\",\"CourseName\":\"IELTS Writing\",\"Avatar\":\"a.png\",\"TeacherAnswered\":2,"
            + "\"AnswerList\":[{\"UID\":20001,\"IsTeacher\":1,\"Thanks\":3,\"Answer\":\"Optional.\","
            + "\"CreateTime\":1500000100,\"NickName\":\"Li\",\"Avatar\":\"b.png\"}]}";

    @Test
    public void questionFieldsReachThePagesUnderTheirReadNames() {
        Course2 q = QuestionParser.parse(JSONObject.parseObject(QUESTION));
        // list page: asker, answer count, text; detail keys: question id, school id, course id
        assertEquals(10001, q.getCourseId());
        assertEquals("Ada", q.getDescription());
        assertEquals(1, q.getLevel());
        assertEquals("Does Task 1 need a conclusion?", q.getTitle());
        assertEquals(8001, q.getEndTime());
        assertEquals(101, q.getDuration());
        assertEquals(1001, q.getUpdateTime());
        assertEquals(1500000000L, q.getExpireTime());
        assertEquals("IELTS Writing", q.getCoverUrl());

        Lecture a = q.getLectures().get(0);
        assertEquals(20001, a.getId());
        assertTrue(a.isEnabled());
        assertEquals(3, a.getPageSize());
        assertEquals("Optional.", a.getName());
        assertEquals("Li", a.getUrl());
        assertEquals(1500000100L, a.getLengthMillis());
    }

    @Test
    public void listKeepsNullEntriesAndAQuestionWithoutAnswerListHasNone() {
        List<Course2> list = QuestionParser.parseList(JSONObject.parseObject(
                "{\"DataList\":[{\"QID\":1},null]}").getJSONArray("DataList"));
        assertEquals(2, list.size());
        assertNull(list.get(1));
        assertNull(list.get(0).getLectures());
    }
}
