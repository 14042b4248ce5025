/*
 * Packs a file's paths, name, type, duration, saved flag and owner ids and names into one
 * Serializable value. The init block copies each of the ten constructor arguments into its
 * property, so no default survives construction.
 */
package app.model.feed

import java.io.Serializable

class UploadItem(
    filePath: String?,
    thumbnailPath:String?,
    fileName: String?,
    type: Int,
    saved:Boolean?,
    duration:Float,
    pk: Long?,
    userPk: Long?,
    username: String?,
    fullName: String?

) : Serializable {

    var filePath: String? = null
    var thumbnailPath: String? = null

    var fileName: String? = null
    var type = 0

    var pk:Long? = 0
    /**
     * Starts as pk's default 0, since pk is initialized first; init later overwrites it with the
     * userPk argument.
     */
    var userPk: Long? = this.pk
    var username:String? = ""
    var fullName:String? = ""

    var saved:Boolean? = null

    var duration:Float = 0f




    init {
        this.filePath = filePath
        this.fileName = fileName
        this.thumbnailPath = thumbnailPath
        this.type = type
        this.duration = duration
        this.pk = pk
        this.userPk = userPk
        this.username = username
        this.fullName = fullName
        this.saved = saved
    }
}
