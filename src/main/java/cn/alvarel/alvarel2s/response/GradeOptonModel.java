/*
 * Response payload listing grade options, each with a display name, a term id and a selection
 * flag.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

public class GradeOptonModel {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        public String name;
        public int term_id;
        public boolean isSelected;
    }
}
