/*
 * Empty LoginAccount implementation set as the account of WeChat login results.
 */
package com.zenratra.auth.wechat;

import com.zenratra.auth.account.LoginAccount;

public class WeChatLoginAdapter implements LoginAccount {
}
