/*
 * Holds one ECU's part of a response: its raw text, the parsed result and any parse error.
 * OBDResponse keeps these in its frameByHeader map.
 */
package com.selletra.pro.command.response;

import java.io.Serializable;

public class EcuFrame implements Serializable {
    String result;
    String rawResult;
    String errorMessageParse;
    /**
     * A boxed Integer, so it stays null until set. The TypeErrorParse constants give the ids 0 and
     * 1 through getId.
     */
    Integer typeErrorParse;

    public EcuFrame(String rawRes) {
        this.rawResult = rawRes;
    }

    /**
     * Starts from an empty string when no raw text exists yet and puts a tab after every piece.
     * Appending "41 0D" twice to a null frame gives "41 0D\t41 0D\t".
     */
    public void appendRaw(String string) {
        if (rawResult == null)
            rawResult = "";
        rawResult += (string + "\t");
    }

    public String getRawResult() {
        return rawResult;
    }

    public void setRawResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorMessageParse() {
        return errorMessageParse;
    }

    public void setErrorMessageParse(String errorMessageParse) {
        this.errorMessageParse = errorMessageParse;
    }

    public Integer getTypeErrorParse() {
        return typeErrorParse;
    }

    public void setTypeErrorParse(Integer typeErrorParse) {
        this.typeErrorParse = typeErrorParse;
    }

    @Override
    public String toString() {
        return "EcuFrame{rawResult='" + rawResult + '\'' +
                ", result='" + result + '\'' +
                ", errorMessageParse='" + errorMessageParse + '\'' +
                ", typeErrorParse=" + typeErrorParse +
                '}';
    }

    /**
     * SUCCESS has id 0 and ERROR has id 1. Unlike the enums in OBDResponse, there is no lookup
     * from id back to a constant.
     */
    public enum TypeErrorParse{

        SUCCESS(0),
        ERROR(1);


        private final int id;
        TypeErrorParse(int id) { this.id = id; }
        public int getId() { return id; }
    }
}
