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
        Course2 question = QuestionParser.parse(JSONObject.parseObject(QUESTION));
        // list page: asker, answer count, text; detail keys: question id, school id, course id
        assertEquals(10001, question.getCourseId());
        assertEquals("Ada", question.getDescription());
        assertEquals(1, question.getLevel());
        assertEquals("Does Task 1 need a conclusion?", question.getTitle());
        assertEquals(8001, question.getEndTime());
        assertEquals(101, question.getDuration());
        assertEquals(1001, question.getUpdateTime());
        assertEquals(1500000000L, question.getExpireTime());
        assertEquals("IELTS Writing", question.getCoverUrl());

        Lecture answer = question.getLectures().get(0);
        assertEquals(20001, answer.getId());
        assertTrue(answer.isEnabled());
        assertEquals(3, answer.getPageSize());
        assertEquals("Optional.", answer.getName());
        assertEquals("Li", answer.getUrl());
        assertEquals(1500000100L, answer.getLengthMillis());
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
