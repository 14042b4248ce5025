package app.data;

import android.database.Cursor;

import com.pritador.instasaver.database.UserEntity;

import d.u.j_2;
import d.u.m_2;
import d.u.p;
import d.w.a.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO for the UserEntity table. All SQL is fixed in the constructor, and each public
 * method wraps its work in try/finally around __db.
 */
public final class UserEntityDaoImpl implements UserDao {
    public final j_2 __db;
    public final d.u.c<UserEntity> __insertionAdapterOfUserEntity;
    public final d.u.b<UserEntity> __updateAdapterOfUserEntity;
    public final p __preparedStmtOfClearDefault;
    public final p __preparedStmtOfDeleteById;
    public UserEntityDaoImpl(j_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserEntity = new d.u.c<UserEntity>(__db) {
            @Override
            public String d() {
                // nullif(?, 0) turns a uid of 0 into NULL, so an entity whose uid is 0 never
                // stores 0 in the uid column.
                return "INSERT OR ABORT INTO `UserEntity` (`user_id`,`username`,`full_name`,`profile_picture`,`ds_user_id`,`sessionid`,`cookie`,`is_default`,`uid`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            // Positions 1–9 follow the column order in the INSERT text above. Reordering either
            // side without the other puts values into the wrong columns.
            @Override
            public void a(f_2 statement, UserEntity value) {
                if (value.getUserId() == null) {
                    statement.g(1);
                } else {
                    statement.a(1, value.getUserId());
                }
                if (value.getUsername() == null) {
                    statement.g(2);
                } else {
                    statement.a(2, value.getUsername());
                }
                if (value.getFullName() == null) {
                    statement.g(3);
                } else {
                    statement.a(3, value.getFullName());
                }
                if (value.getProfilePicture() == null) {
                    statement.g(4);
                } else {
                    statement.a(4, value.getProfilePicture());
                }
                if (value.getDsUserId() == null) {
                    statement.g(5);
                } else {
                    statement.a(5, value.getDsUserId());
                }
                if (value.getSessionId() == null) {
                    statement.g(6);
                } else {
                    statement.a(6, value.getSessionId());
                }
                if (value.getCookie() == null) {
                    statement.g(7);
                } else {
                    statement.a(7, value.getCookie());
                }
                final Integer _tmp;
                // is_default is kept as three states: null goes through g(8), true becomes 1 and
                // false becomes 0.
                _tmp = value.getIsDefault() == null ? null : (value.getIsDefault() ? 1 : 0);
                if (_tmp == null) {
                    statement.g(8);
                } else {
                    statement.a(8, _tmp);
                }
                statement.a(9, value.getUid());
            }
        };
        // the deletion adapter is built but not kept
        new d.u.b<UserEntity>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `UserEntity` WHERE `uid` = ?";
            }

            @Override
            public void a(f_2 statement, UserEntity value) {
                statement.a(1, value.getUid());
            }
        };
        // The same uid fills both position 9 (SET uid) and position 10 (WHERE uid), so an update
        // rewrites the other columns but leaves uid unchanged.
        this.__updateAdapterOfUserEntity = new d.u.b<UserEntity>(__db) {
            @Override
            public String d() {
                return "UPDATE OR ABORT `UserEntity` SET `user_id` = ?,`username` = ?,`full_name` = ?,`profile_picture` = ?,`ds_user_id` = ?,`sessionid` = ?,`cookie` = ?,`is_default` = ?,`uid` = ? WHERE `uid` = ?";
            }

            @Override
            public void a(f_2 statement, UserEntity value) {
                if (value.getUserId() == null) {
                    statement.g(1);
                } else {
                    statement.a(1, value.getUserId());
                }
                if (value.getUsername() == null) {
                    statement.g(2);
                } else {
                    statement.a(2, value.getUsername());
                }
                if (value.getFullName() == null) {
                    statement.g(3);
                } else {
                    statement.a(3, value.getFullName());
                }
                if (value.getProfilePicture() == null) {
                    statement.g(4);
                } else {
                    statement.a(4, value.getProfilePicture());
                }
                if (value.getDsUserId() == null) {
                    statement.g(5);
                } else {
                    statement.a(5, value.getDsUserId());
                }
                if (value.getSessionId() == null) {
                    statement.g(6);
                } else {
                    statement.a(6, value.getSessionId());
                }
                if (value.getCookie() == null) {
                    statement.g(7);
                } else {
                    statement.a(7, value.getCookie());
                }
                final Integer _tmp;
                _tmp = value.getIsDefault() == null ? null : (value.getIsDefault() ? 1 : 0);
                if (_tmp == null) {
                    statement.g(8);
                } else {
                    statement.a(8, _tmp);
                }
                // Positions 9 and 10 must both carry getUid(). Binding a different value at 10
                // would update a different row.
                statement.a(9, value.getUid());
                statement.a(10, value.getUid());
            }
        };
        this.__preparedStmtOfClearDefault = new p(__db) {
            @Override
            public String d() {
                // This statement has no WHERE clause, so it touches every row in the table.
                final String _query = "UPDATE userentity SET is_default = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new p(__db) {
            @Override
            public String d() {
                final String _query = "DELETE FROM userentity WHERE uid = ?";
                return _query;
            }
        };
    }

    /**
     * l() is reached only when b(user) returns without throwing. f() runs in finally, either way.
     */
    @Override
    public long insert(final UserEntity user) {
        __db.b();
        __db.c();
        try {
            long _result = __insertionAdapterOfUserEntity.b(user);
            __db.l();
            return _result;
        } finally {
            __db.f();
        }
    }

    /**
     * Every element goes through one a(users) call inside a single try, so one throw on any
     * element skips l() for the whole list.
     */
    @Override
    public void insertAll(final List<UserEntity> users) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfUserEntity.a(users);
            __db.l();
        } finally {
            __db.f();
        }
    }

    /**
     * This runs the clear-default statement: every row stays in the table, and is_default becomes
     * 0 on all of them.
     */
    @Override
    public void deleteAll() {
        __db.b();
        final f_2 _stmt = __preparedStmtOfClearDefault.a();
        __db.c();
        try {
            _stmt.u();
            __db.l();
        } finally {
            __db.f();
            // The statement is handed back through a(_stmt) in finally, so this happens even when
            // u() throws.
            __preparedStmtOfClearDefault.a(_stmt);
        }
    }

    @Override
    public void delete(final Integer user) {
        __db.b();
        final f_2 _stmt = __preparedStmtOfDeleteById.a();
        // A null id takes the g(1) path. In SQL, `uid = NULL` matches no row.
        if (user == null) {
            _stmt.g(1);
        } else {
            _stmt.a(1, user);
        }
        __db.c();
        try {
            _stmt.u();
            __db.l();
        } finally {
            __db.f();
            // As in deleteAll, a(_stmt) runs after every attempt, including a failed u().
            __preparedStmtOfDeleteById.a(_stmt);
        }
    }

    @Override
    public List<UserEntity> getAll() {
        final String _sql = "SELECT * FROM userentity";
        final m_2 _statement = m_2.b(_sql, 0);
        __db.b();
        final Cursor _cursor = d.u.s.c.a(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, rather than once per
            // row.
            final int _cursorIndexOfUserId = d.u.s.b.b(_cursor, "user_id");
            final int _cursorIndexOfUsername = d.u.s.b.b(_cursor, "username");
            final int _cursorIndexOfFullName = d.u.s.b.b(_cursor, "full_name");
            final int _cursorIndexOfProfilePicture = d.u.s.b.b(_cursor, "profile_picture");
            final int _cursorIndexOfDsUserId = d.u.s.b.b(_cursor, "ds_user_id");
            final int _cursorIndexOfSessionId = d.u.s.b.b(_cursor, "sessionid");
            final int _cursorIndexOfCookie = d.u.s.b.b(_cursor, "cookie");
            final int _cursorIndexOfIsDefault = d.u.s.b.b(_cursor, "is_default");
            final int _cursorIndexOfUid = d.u.s.b.b(_cursor, "uid");
            // The list is pre-sized to the row count, so filling it needs no regrowth.
            final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UserEntity _item;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                final String _tmpFullName;
                _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                final String _tmpProfilePicture;
                _tmpProfilePicture = _cursor.getString(_cursorIndexOfProfilePicture);
                final String _tmpDsUserId;
                _tmpDsUserId = _cursor.getString(_cursorIndexOfDsUserId);
                final String _tmpSessionId;
                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                final String _tmpCookie;
                _tmpCookie = _cursor.getString(_cursorIndexOfCookie);
                final Boolean _tmpIsDefault;
                final Integer _tmp;
                // isNull is checked before getInt because getInt has no way to return null.
                if (_cursor.isNull(_cursorIndexOfIsDefault)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
                }
                // A stored value of 0 maps to false and any other value maps to true, for example
                // 2 becomes true. NULL stays null.
                _tmpIsDefault = _tmp == null ? null : _tmp != 0;
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                _item = new UserEntity(_tmpUserId,_tmpUsername,_tmpFullName,_tmpProfilePicture,_tmpDsUserId,_tmpSessionId,_tmpCookie,_tmpIsDefault,_tmpUid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and statement are released in finally, even when building a row throws.
            _cursor.close();
            _statement.b();
        }
    }
}
