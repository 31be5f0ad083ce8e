package com.easemob.chat;

/**
 * Stand-in for the easemob chat SDK's message body: the common type of the text and image bodies
 * (EMMessage.addBody / getBody).
 */
public abstract class MessageBody {
}
