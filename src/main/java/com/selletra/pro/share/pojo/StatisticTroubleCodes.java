package com.selletra.pro.share.pojo;

import java.util.List;

/**
 * Trouble codes read from the car, with the command that read them and its raw answer.
 */
public class StatisticTroubleCodes extends BaseStatistic {

    private List<String> errors;
    private String cmd;
    private String raw;

    public StatisticTroubleCodes(List<String> errors, String cmd, String raw) {
        this.errors = errors;
        this.cmd = cmd;
        this.raw = raw;
    }
}
