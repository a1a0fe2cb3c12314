/*
 * Contract for the dynamic-command store the scheduler iterates: subscribing Messengers to
 * commands, unsubscribing them, and looking up or dropping commands.
 */
package com.selletra.pro.scheduler.active.storage;

import android.os.Messenger;

import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.scheduler.ICommandIterator;

import java.util.List;
import java.util.Set;

public interface IActiveStorage extends ICommandIterator{

    void bind(List<IDynamicBaseCMD> cmd, Messenger sendTo);
    void unBind(Messenger sendTo, List<String> cmd);
    Set getSubscriber(IDynamicBaseCMD cmd);

    void remove(List<IDynamicBaseCMD> cmd);
    boolean isEmpty();
}
