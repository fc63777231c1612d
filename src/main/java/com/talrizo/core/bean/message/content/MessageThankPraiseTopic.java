package com.talrizo.core.bean.message.content;

public class MessageThankPraiseTopic extends MessageContent {

    public MessageThankPraiseTopic() {
    }
}
