/*
 * Response bean holding a list of Message objects; the setter stores the caller's list itself, and
 * it starts null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.message.Message;
import java.util.List;

public class MessagesResponseBean extends ResponseBean {

    private List<Message> messages;

    public MessagesResponseBean() {
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }
}
