/*
 * Nests the team id and the new destination in a ParametersBean under parameters.
 */
package com.brivaren.spark.http.request;

/**
 * api/team/update：修改队伍的目的地。
 */
public class TeamEditRequest {
    private ParametersBean parameters;

    public void setParameters(ParametersBean parameters) {
        this.parameters = parameters;
    }

    /**
     * Both values are text and the bean has only setters, so it is built, filled and then passed
     * to setParameters.
     */
    public static class ParametersBean {
        private String destination;
        private String teamId;

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }
    }
}
