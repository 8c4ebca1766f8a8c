/*
 * Student profile payload holding the student and grade ids inside a details object.
 */
package cn.alvarel.alvarel2s.response;

public class PersonalModel {

    public Details details;

    public static class Details {

        public int student_id;
        public int grade_id;
    }
}
