/*
 * Declares the three post actions, in order SHARE, REPOST, DELETE.
 */
package app.model.action

enum class PostAction {
    SHARE,
    REPOST,
    DELETE
}
