/*
 * Term list payload where each entry pairs a term id with its semester numbers.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

public class StudentXueNian {

    public List<ListBean> list;

    public static class ListBean {

        public int term_id;
        public List<Integer> semester_list;
    }
}
