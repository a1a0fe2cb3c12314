/*
 * Plain pair of a command name and the post action tied to it.
 */
package com.selletra.pro.scheduler.protocol.init;

public class InitCmd {
    public String cmdName;
    public String postAction;

    public InitCmd(String cmdName, String postAction) {
        this.cmdName = cmdName;
        this.postAction = postAction;
    }

}
