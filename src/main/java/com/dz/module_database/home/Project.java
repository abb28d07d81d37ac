package com.dz.module_database.home;

import java.io.Serializable;

/**
 * A project (property) the user can work on. Filled by Gson from the user info and project list
 * responses, so the field names follow the JSON keys. keyId is only the local row key.
 */
public class Project implements Serializable {
    static final long serialVersionUID = -1834206675230473418L;
    public Long keyId;
    private Integer id;
    private String name;
    private String phone;
    private String address;

    public Project() {
    }

    public Project(Long keyId, Integer id, String name, String phone, String address) {
        this.keyId = keyId;
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.address = address;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
