/*
 * Holds one instance of each of the fifteen DAOs for a single session, all working on the
 * session's Database. The constructor clones each DaoConfig from the DaoMaster's map, gives each
 * clone its own identity scope of the requested type, builds the DAO on that clone, and registers
 * the DAO under its entity class. That registration lets the generic AbstractDaoSession methods,
 * such as insert or load on any entity, find the right DAO by the entity's class. clear empties
 * the per-session caches, and the getters return the same DAO objects for typed use.
 */
package com.dz.module_database.db;

import com.dz.module_database.equipment.Device;
import com.dz.module_database.equipment.DeviceMeter;
import com.dz.module_database.equipment.ShotCutImg;
import com.dz.module_database.equipment.Space;
import com.dz.module_database.equipment.Standard;
import com.dz.module_database.equipment.StandardDetail;
import com.dz.module_database.equipment.Task;
import com.dz.module_database.equipment.TaskImage;
import com.dz.module_database.home.Advertisement;
import com.dz.module_database.home.Environment;
import com.dz.module_database.home.MenuBean;
import com.dz.module_database.home.MenuPower;
import com.dz.module_database.home.Project;
import com.dz.module_database.message.Message;
import com.dz.module_database.work_order.WorkOrder;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept as fields, not just passed to the DAOs, so that clear can reach every identity scope
     * after construction.
     */
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig deviceMeterDaoConfig;
    private final DaoConfig shotCutImgDaoConfig;
    private final DaoConfig spaceDaoConfig;
    private final DaoConfig standardDaoConfig;
    private final DaoConfig standardDetailDaoConfig;
    private final DaoConfig taskDaoConfig;
    private final DaoConfig taskImageDaoConfig;
    private final DaoConfig advertisementDaoConfig;
    private final DaoConfig environmentDaoConfig;
    private final DaoConfig menuBeanDaoConfig;
    private final DaoConfig menuPowerDaoConfig;
    private final DaoConfig projectDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig workOrderDaoConfig;

    /**
     * Created once in the constructor and final, so each getter returns the same instance for the
     * whole life of the session.
     */
    private final DeviceDao deviceDao;
    private final DeviceMeterDao deviceMeterDao;
    private final ShotCutImgDao shotCutImgDao;
    private final SpaceDao spaceDao;
    private final StandardDao standardDao;
    private final StandardDetailDao standardDetailDao;
    private final TaskDao taskDao;
    private final TaskImageDao taskImageDao;
    private final AdvertisementDao advertisementDao;
    private final EnvironmentDao environmentDao;
    private final MenuBeanDao menuBeanDao;
    private final MenuPowerDao menuPowerDao;
    private final ProjectDao projectDao;
    private final MessageDao messageDao;
    private final WorkOrderDao workOrderDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database used by the inherited generic methods and transaction helpers.
        super(db);

        // Cloning matters because the map belongs to the DaoMaster and is shared by every session
        // it creates; setting up the scope on the original would make sessions share cached
        // entities. If a DAO class was not registered in DaoMaster, get returns null and this line
        // throws.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        // The scope is keyed by the entity's primary key; with type None no scope is created, so
        // clear then has nothing to empty for this DAO.
        deviceDaoConfig.initIdentityScope(type);

        deviceMeterDaoConfig = daoConfigMap.get(DeviceMeterDao.class).clone();
        deviceMeterDaoConfig.initIdentityScope(type);

        shotCutImgDaoConfig = daoConfigMap.get(ShotCutImgDao.class).clone();
        shotCutImgDaoConfig.initIdentityScope(type);

        spaceDaoConfig = daoConfigMap.get(SpaceDao.class).clone();
        spaceDaoConfig.initIdentityScope(type);

        standardDaoConfig = daoConfigMap.get(StandardDao.class).clone();
        standardDaoConfig.initIdentityScope(type);

        standardDetailDaoConfig = daoConfigMap.get(StandardDetailDao.class).clone();
        standardDetailDaoConfig.initIdentityScope(type);

        taskDaoConfig = daoConfigMap.get(TaskDao.class).clone();
        taskDaoConfig.initIdentityScope(type);

        taskImageDaoConfig = daoConfigMap.get(TaskImageDao.class).clone();
        taskImageDaoConfig.initIdentityScope(type);

        advertisementDaoConfig = daoConfigMap.get(AdvertisementDao.class).clone();
        advertisementDaoConfig.initIdentityScope(type);

        environmentDaoConfig = daoConfigMap.get(EnvironmentDao.class).clone();
        environmentDaoConfig.initIdentityScope(type);

        menuBeanDaoConfig = daoConfigMap.get(MenuBeanDao.class).clone();
        menuBeanDaoConfig.initIdentityScope(type);

        menuPowerDaoConfig = daoConfigMap.get(MenuPowerDao.class).clone();
        menuPowerDaoConfig.initIdentityScope(type);

        projectDaoConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        workOrderDaoConfig = daoConfigMap.get(WorkOrderDao.class).clone();
        workOrderDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are ready, and each receives this session so
        // it runs inside this session's scopes.
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        deviceMeterDao = new DeviceMeterDao(deviceMeterDaoConfig, this);
        shotCutImgDao = new ShotCutImgDao(shotCutImgDaoConfig, this);
        spaceDao = new SpaceDao(spaceDaoConfig, this);
        standardDao = new StandardDao(standardDaoConfig, this);
        standardDetailDao = new StandardDetailDao(standardDetailDaoConfig, this);
        taskDao = new TaskDao(taskDaoConfig, this);
        taskImageDao = new TaskImageDao(taskImageDaoConfig, this);
        advertisementDao = new AdvertisementDao(advertisementDaoConfig, this);
        environmentDao = new EnvironmentDao(environmentDaoConfig, this);
        menuBeanDao = new MenuBeanDao(menuBeanDaoConfig, this);
        menuPowerDao = new MenuPowerDao(menuPowerDaoConfig, this);
        projectDao = new ProjectDao(projectDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        workOrderDao = new WorkOrderDao(workOrderDaoConfig, this);

        // Maps the entity class to its DAO; for example, a session-level insert of an
        // Advertisement looks up Advertisement.class here and delegates to advertisementDao.
        registerDao(Device.class, deviceDao);
        registerDao(DeviceMeter.class, deviceMeterDao);
        registerDao(ShotCutImg.class, shotCutImgDao);
        registerDao(Space.class, spaceDao);
        registerDao(Standard.class, standardDao);
        registerDao(StandardDetail.class, standardDetailDao);
        registerDao(Task.class, taskDao);
        registerDao(TaskImage.class, taskImageDao);
        registerDao(Advertisement.class, advertisementDao);
        registerDao(Environment.class, environmentDao);
        registerDao(MenuBean.class, menuBeanDao);
        registerDao(MenuPower.class, menuPowerDao);
        registerDao(Project.class, projectDao);
        registerDao(Message.class, messageDao);
        registerDao(WorkOrder.class, workOrderDao);
    }
    
    /**
     * Drops cached entities from each scope so later loads reread rows from the database; objects
     * already handed out are not changed by this.
     */
    public void clear() {
        deviceDaoConfig.clearIdentityScope();
        deviceMeterDaoConfig.clearIdentityScope();
        shotCutImgDaoConfig.clearIdentityScope();
        spaceDaoConfig.clearIdentityScope();
        standardDaoConfig.clearIdentityScope();
        standardDetailDaoConfig.clearIdentityScope();
        taskDaoConfig.clearIdentityScope();
        taskImageDaoConfig.clearIdentityScope();
        advertisementDaoConfig.clearIdentityScope();
        environmentDaoConfig.clearIdentityScope();
        menuBeanDaoConfig.clearIdentityScope();
        menuPowerDaoConfig.clearIdentityScope();
        projectDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        workOrderDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor, so repeated calls give the same
     * object, bound to this session's identity scope.
     */
    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceMeterDao getDeviceMeterDao() {
        return deviceMeterDao;
    }

    public ShotCutImgDao getShotCutImgDao() {
        return shotCutImgDao;
    }

    public SpaceDao getSpaceDao() {
        return spaceDao;
    }

    public StandardDao getStandardDao() {
        return standardDao;
    }

    public StandardDetailDao getStandardDetailDao() {
        return standardDetailDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    public TaskImageDao getTaskImageDao() {
        return taskImageDao;
    }

    public AdvertisementDao getAdvertisementDao() {
        return advertisementDao;
    }

    public EnvironmentDao getEnvironmentDao() {
        return environmentDao;
    }

    public MenuBeanDao getMenuBeanDao() {
        return menuBeanDao;
    }

    public MenuPowerDao getMenuPowerDao() {
        return menuPowerDao;
    }

    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public WorkOrderDao getWorkOrderDao() {
        return workOrderDao;
    }

}
