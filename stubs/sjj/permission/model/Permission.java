// Stand-in for sjj's permission library (com.sjianjun:permissionUtil): one requested permission
// and whether it was granted.
package sjj.permission.model;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
