package stubserver;

import stubserver.StubServer.Reply;

/**
 * Work order (com.dz.module_work_order): the staff lists of the staff picker answer without a
 * message, as {@code app/ums/user/getProjectUser} does: StaffSelectedViewModel reads any message
 * on these replies as an error.
 */
final class WorkOrderStaff {
    private WorkOrderStaff() {}

    static final String[] PATHS = {
            "app/ums/user/getListByRepairTypeProject", "app/ums/user/getProjectAdminUser",
            "app/wos/repairOrderAudit/getPropertyAllUser", "app/wos/repairOrderAudit/getPropertyAdminUser",
            "app/wos/repairOrderAudit/getFirstPartyAdminUser", "app/wos/repairOrderAudit/getFirstPartyUser"};

    static void register() {
        for (String p : PATHS) StubServer.on(p, c -> Reply.ok(Ops.find(c), null));
    }
}
