// Stand-in for Chivox's ErrorCode: holds the error description type.
package com.chivox.cube.util.constant;

public class ErrorCode {
    public static class ErrorMsg {
        private final int errorId;
        private final String reason, description, suggest;

        public ErrorMsg(int errorId, String reason, String description, String suggest) {
            this.errorId = errorId;
            this.reason = reason;
            this.description = description;
            this.suggest = suggest;
        }

        public int getErrorId() { return errorId; }

        public String getReason() { return reason; }

        public String getDescription() { return description; }

        public String getSuggest() { return suggest; }
    }
}
