/*
 * Holds one check item belonging to a Standard as a plain Serializable record with no database
 * access of its own. Its boxed Integer fields can be null, unlike primitive ints, so callers must
 * check for null before unboxing.
 */
package com.dz.module_database.equipment;

import java.io.Serializable;

/**
 * <p>标准 {@link Standard} 下的检索项</p>
 */
public class StandardDetail implements Serializable {
    static final long serialVersionUID = 1200010187448132321L;
    public Long keyId;
    /**
     * Boxed types let an absent value stay null instead of defaulting to 0; unboxing a null here
     * into an int throws NullPointerException.
     */
    private Integer id;
    private Integer standardNewId;
    private String detail;
    private Integer checkFlag;

    public StandardDetail(Long keyId, Integer id, Integer standardNewId,
            String detail, Integer checkFlag) {
        this.keyId = keyId;
        this.id = id;
        this.standardNewId = standardNewId;
        this.detail = detail;
        this.checkFlag = checkFlag;
    }

    public StandardDetail() {
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStandardNewId() {
        return standardNewId;
    }

    public void setStandardNewId(Integer standardNewId) {
        this.standardNewId = standardNewId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Integer getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(Integer checkFlag) {
        this.checkFlag = checkFlag;
    }
}
