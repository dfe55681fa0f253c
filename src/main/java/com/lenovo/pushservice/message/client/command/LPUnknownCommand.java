package com.lenovo.pushservice.message.client.command;

/**
 * 未知的客户端指令
 */
public class LPUnknownCommand {
}
