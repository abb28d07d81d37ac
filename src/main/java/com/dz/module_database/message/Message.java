package com.dz.module_database.message;

/**
 * Local message table registered in DaoMaster. Nothing reads or writes it yet, so it holds only the
 * row key. Server messages use com.dz.module_home.bean.Message instead.
 */
public class Message {
    public Long keyId;

    public Message() {
    }

    public Message(Long keyId) {
        this.keyId = keyId;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }
}
