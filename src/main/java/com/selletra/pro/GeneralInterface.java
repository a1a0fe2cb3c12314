/*
 * Constants shared between screens: intent extra keys for combination file names, commands, car id
 * and history file name, plus request and result codes for activity results.
 */
package com.selletra.pro;

public interface GeneralInterface {
    String EXTRA_COMBIN_FILE_NAME = "com.selletra.pro.combinationName";
    String EXTRA_COMBIN_FILE_NAME_READFROM = "com.selletra.pro.combinationNameReadFrom";
    String EXTRA_COMBIN_FILE_NAME_SAVETO = "com.selletra.pro.combinationNameSaveTo";

    String EXTRA_CMD = "com.selletra.pro.cmd";
    String EXTRA_CMD_COMBIN_NAME = "com.selletra.pro.cmdCombinName";

    String EXTRA_CMD_NAME = "com.selletra.pro.cmdName";
    String EXTRA_COMBIN_FILE_CAR_ID = "com.selletra.pro.combinationCarId";
    /**
     * Request codes tell apart which started activity is returning a result.
     */
    int REQUEST_CODE_GET_COMBIN = 0;
    int REQUEST_CODE_SELECT_CMDS = 1;
    int RESULT_CODE_OK = 0;
    int RESULT_CODE_FAIL = 1;
    int RESULT_CODE_NOTHING = 2;



    String EXTRA_HISTORY_FILE_NAME = "com.selletra.pro.histortyFileName";
}
