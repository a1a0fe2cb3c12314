/*
 * Declares a class with no members, so it carries no data or behaviour.
 */
package com.selletra.pro.gui.activity.users_self_diag.actions;

public class NotificationTemplateItem {

}
