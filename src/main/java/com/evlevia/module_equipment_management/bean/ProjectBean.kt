package com.evlevia.module_equipment_management.bean

import com.dz.module_database.home.Project

/** A project of app/task/getUserProjectList: the fields of [Project] (id, name). */
class ProjectBean : Project()
