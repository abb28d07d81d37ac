package com.dz.module_database.home;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A menu node of the app's menu tree (getMenuTreeByMe), also used for the saved shortcuts
 * (getMenuActives), the red-dot counters (countBatch) and locally built tiles. The columns are
 * stored in MENU_BEAN; children, count, toDoNum, imgResource and extra are not stored.
 * <p>
 * Those five fields are kept out of the table only by MenuBeanDao. They are deliberately not
 * marked with the Java transient modifier: Gson skips transient fields, and children and count
 * come from the server JSON.
 */
public class MenuBean {
    public Long keyId;
    /** Menu id from getMenuTreeByMe; in getMenuActives rows it is the id of the saved shortcut. */
    private Integer id;
    private Integer parentId;
    /** Id of the menu a saved shortcut points at; for tree menus it is copied from id. */
    private Integer menuId;
    /** Id of the saved shortcut row (getMenuActives id), needed to update or remove it. */
    private Integer normalId;
    private String name;
    private String code;
    private String path;
    private String imgUrl;
    /** 2 is an app (or a group of apps), 3 a permission code. */
    private Integer type;
    private Integer sort;
    private Integer tenantId;
    private Integer creatorId;
    /** True when the app is on the user's own shortcut list. */
    private Boolean isSelected;

    /** Child menus in the menu tree; null for a leaf. Not stored. */
    private ArrayList<MenuBean> children;
    /** Counter from countBatch, matched by code. Not stored. */
    private Integer count;
    /** Pending-item count shown on the tile. Not stored. */
    private Integer toDoNum;
    /** Local drawable used instead of imgUrl when set. Not stored. */
    private Integer imgResource;
    /** Extras put into the ARouter postcard when the tile is opened. Not stored. */
    private HashMap<String, Object> extra;

    public MenuBean() {
    }

    /**
     * A locally built tile with a drawable and a route.
     */
    public MenuBean(String name, Integer imgResource, String path) {
        this.name = name;
        this.imgResource = imgResource;
        this.path = path;
    }

    public MenuBean(String name, Integer imgResource, String path, String code) {
        this.name = name;
        this.imgResource = imgResource;
        this.path = path;
        this.code = code;
    }

    /**
     * A counter for the menu with the given code.
     */
    public MenuBean(String code, Integer count) {
        this.code = code;
        this.count = count;
    }

    public MenuBean(Long keyId, Integer id, Integer parentId, Integer menuId, Integer normalId, String name, String code, String path, String imgUrl, Integer type, Integer sort, Integer tenantId, Integer creatorId, Boolean isSelected) {
        this.keyId = keyId;
        this.id = id;
        this.parentId = parentId;
        this.menuId = menuId;
        this.normalId = normalId;
        this.name = name;
        this.code = code;
        this.path = path;
        this.imgUrl = imgUrl;
        this.type = type;
        this.sort = sort;
        this.tenantId = tenantId;
        this.creatorId = creatorId;
        this.isSelected = isSelected;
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

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public Integer getNormalId() {
        return normalId;
    }

    public void setNormalId(Integer normalId) {
        this.normalId = normalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getTenantId() {
        return tenantId;
    }

    public void setTenantId(Integer tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ArrayList<MenuBean> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<MenuBean> children) {
        this.children = children;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getToDoNum() {
        return toDoNum;
    }

    public void setToDoNum(Integer toDoNum) {
        this.toDoNum = toDoNum;
    }

    public Integer getImgResource() {
        return imgResource;
    }

    public void setImgResource(Integer imgResource) {
        this.imgResource = imgResource;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
    }
}
