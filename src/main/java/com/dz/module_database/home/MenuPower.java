package com.dz.module_database.home;

/**
 * A permission entry (a type 3 menu) stored locally; parentId is the id of the menu it belongs to,
 * code is checked by the screens that show or hide buttons.
 */
public class MenuPower {
    public Long keyId;
    private Integer parentId;
    private String code;

    /**
     * Copies the parent id and code of a permission menu.
     */
    public MenuPower(MenuBean menuBean) {
        this.parentId = menuBean.getParentId();
        this.code = menuBean.getCode();
    }

    public MenuPower(Long keyId, Integer parentId, String code) {
        this.keyId = keyId;
        this.parentId = parentId;
        this.code = code;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
