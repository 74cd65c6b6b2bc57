/*
 * Gives implementers access to the shared ApplicationHelper through getHelper.
 */
package com.pridarix.common.helper;

public interface HelperInterface {

    ApplicationHelper getHelper();
}
