/*
 * Converts money amounts held in fen (hundredths of a yuan) as long to and from display strings.
 * formatAmount builds grouped decimal text by hand from the digits, and formatCurrency is
 * formatAmount with the ￥ sign. yuanToFen parses a yuan string back to fen, and formatPrice gives
 * a two-decimal price, or the 免费 label for values that are not positive.
 */
package com.zenronex.ikk.utils;

import java.text.DecimalFormat;

public class MoneyUtil {
    
    /**
     * 例：formatCurrency(123456789L) = "￥1,234,567.89"
     * 
     * @param x
     * @return
     * @throws Exception
     */
    public static String formatCurrency(Long x) throws Exception {
        return formatAmount(true, x);
    }
    
    
    /**
     * 
     * 
     * @param currencySymbol
     *            是否需要带￥
     * @param x
     *            金额（已经是以分为单位的）
     * @return 格式化好的金额
     * @throws Exception
     */
    public static String formatAmount(boolean currencySymbol, Long x) throws Exception {
        // A null x throws NullPointerException here; only an optional minus followed by digits
        // passes.
        if (!x.toString().matches("\\-?[0-9]+")){
            throw new Exception("金额格式有误");
        } 
        String amountStr = x.toString();
        // 先判断是否负数
        String fuStr = "";
        // The minus is stripped for the digit work and later placed before ￥, e.g. -5 gives
        // "-￥0.05".
        if (amountStr.charAt(0) == '-') {
            fuStr = "-";
            amountStr = amountStr.substring(1);
        }
        
        StringBuffer tempBuff = new StringBuffer();
        
        
        // One or two digits become 0.0d or 0.dd. Longer strings get commas in the integer part,
        // appended from the right and then reversed; e.g. 123456789 has the integer part 1234567,
        // which becomes 1,234,567, and then ".89" is added.
        if (amountStr.length() == 1) {
            tempBuff.append("0.0");
            tempBuff.append(amountStr);
        }else if (amountStr.length() == 2) {
            tempBuff.append("0.");
            tempBuff.append(amountStr);
        } else {
            // 先截取出整数部分
            String amZs= amountStr.substring(0,amountStr.length() - 2 ) ;
            
            for (int i = 1; i <= amZs.length(); i++) {
                // 因为i是从1开始，所以多加比较一下
                if ((i-1) % 3 == 0  && i != 1) {
                    tempBuff.append(",");
                }
                
                tempBuff.append(amZs.substring(amZs.length()  - i ,amZs.length() - i +1));   
            }
            
            tempBuff.reverse();
            // 最后写入小数部分(最后两个数不需要逗号，所以单独处理)
            
            tempBuff.append(".").append(  amountStr.substring( amountStr.length() - 2 )  );
            
        }
        
        StringBuffer retBuff = new StringBuffer();
        if(  fuStr.equals("-") ){
            retBuff.append(fuStr);
        }
        
        if( currencySymbol  ){
            retBuff.append("￥");
        }
        retBuff.append(tempBuff);
        
        return retBuff.toString();
    }
    
    public static String yuanToFen(String money) {
        // Strips $, ￥ and commas and truncates to two decimals, e.g. "1,234.567" gives "123456",
        // "5.5" gives "550" and "5." gives "500". Non-numeric input throws NumberFormatException
        // from Long.valueOf.
        money = money.replaceAll("\\$|\\￥|\\,", "");
        int index = money.indexOf(".");
        int length = money.length();
        Long subUnit = new Long(0);
        if (index == -1) {
            // 无小数点
            subUnit = Long.valueOf(money + "00");
        } else {
            int subLength = length - index;
            if (subLength >= 3) {
                subUnit = Long.valueOf(money.substring(0, index + 3).replace(".", ""));
            } else if (subLength == 2) {
                subUnit = Long.valueOf(money.substring(0, index + 2).replace(".", "") + "0");
            } else {
                subUnit = Long.valueOf(money.substring(0, index + 1).replace(".", "") + "00");
            }
        }
        return subUnit.toString();
    }


    public static String formatPrice(long price) {
        // e.g. 1999 gives "￥19.99"; zero or negative gives the 免费 label.
        float priceFloat = price / 100.f;
        if (priceFloat > 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            String priceStr = df.format(priceFloat);
            return "￥" + priceStr;
        }
        return "免费";
    }
    
}
