/*
 * View contract that receives a UserBean and a TaskInfoBean through separate callbacks.
 */
package app.view

import com.ralvemex.miniplaylet.mvp.model.TaskInfoBean
import com.ralvemex.miniplaylet.mvp.model.UserBean

interface TaskView : BaseView {
    fun showTaskUser(user: UserBean)
    fun showTaskInfo(info: TaskInfoBean)
}
