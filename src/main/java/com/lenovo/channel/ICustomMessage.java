/*
 * Declares custom messages carried as strings in MessageHolder, a listener that receives them, and
 * a filter whose accept method decides for each message whether it is taken.
 */
package com.lenovo.channel;

public interface ICustomMessage {

    /**
     * 消息接收接口
     * 
     */
    public interface ICustomMessageListener {
        void onCustomMessage(MessageHolder msg);
    }
    /**
     * 消息过滤接口
     * 
     */
    public interface ICustomMessageFilter {
        boolean accept(MessageHolder msg);
    }

    /**
     * 消息容器
     * 
     */
    public class MessageHolder {
        // 消息类型，用于区分不同的消息，一般与script配合使用
        public String tag;
        // 消息标识，用于关联对应的消息，具体意义由业务层决定
        public String id;
        // 消息主体
        public String script;

        // 消息来源ID
        public String from;
        // 消息目标ID
        public String to;
    }
}
