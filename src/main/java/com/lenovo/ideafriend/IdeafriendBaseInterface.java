/*
 * Empty interface that IdeafriendBaseActivity implements; it declares no methods.
 */
package com.lenovo.ideafriend;

public interface IdeafriendBaseInterface {

}
