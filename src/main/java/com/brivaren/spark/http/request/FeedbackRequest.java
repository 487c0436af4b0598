/*
 * Builds the feedback body in two levels. The caller fills a ParametersBean and sets it on the
 * outer object, whose one field nests it under the parameters key.
 */
package com.brivaren.spark.http.request;

/**
 * api/feedback/add; carries its own {"parameters": ...} envelope.
 */
public class FeedbackRequest {

    /**
     * Null until setParameters is called, and then none of the feedback fields are present.
     */
    private ParametersBean parameters;

    public ParametersBean getParameters() {
        return parameters;
    }

    public void setParameters(ParametersBean parameters) {
        this.parameters = parameters;
    }

    /**
     * Static, so it can be built without an outer instance. type is an int code that defaults to
     * 0, and the three text fields stay null until set.
     */
    public static class ParametersBean {
        private int type;
        private String title;
        private String contact;
        private String content;

        public void setType(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
