package com.selletra.pro.command.response;

import java.util.List;

/**
 * A trouble code response carrying the codes decoded from the raw reply.
 */
public class OBDResponseTroubleCodes extends OBDResponse {
    private List<String> errorList;

    public List<String> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<String> errorList) {
        this.errorList = errorList;
    }
}
