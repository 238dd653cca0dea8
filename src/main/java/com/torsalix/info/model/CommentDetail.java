/*
 * Gson target for a comment list reply. It holds the outer code, then data with total and the
 * comment list; each comment carries text, time and the poster's name under user. Every class here
 * has only getters and empty constructors, so Gson fills the fields directly.
 */
package com.torsalix.info.model;

import java.util.List;

/**
 * Reply of GET text/comment: {"code": 0, "data": {"total": n, "comment": [...]}}.
 */
public class CommentDetail {
    private int code;
    private DataBean data;

    public CommentDetail() {
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * total is kept as the server sends it and is not derived from the size of the comment
         * list.
         */
        private int total;
        private List<CommentBean> comment;

        public DataBean() {
        }

        public int getTotal() {
            return total;
        }

        public List<CommentBean> getComment() {
            return comment;
        }

        public static class CommentBean {
            private String text;
            private String time;
            private UserBean user;

            public CommentBean() {
            }

            public String getText() {
                return text;
            }

            public String getTime() {
                return time;
            }

            public UserBean getUser() {
                return user;
            }

            public static class UserBean {
                private String name;

                public UserBean() {
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
