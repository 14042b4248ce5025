/*
 * Implements UserDao over a Room database for the UserEntity table, which holds account rows with
 * session and cookie columns and an is_default flag. The constructor prepares an insert adapter,
 * an update adapter and three shared statements: clearing the default flag, deleting by uid and
 * deleting all. Each write method shown runs its statement or adapter inside its own transaction,
 * which is marked successful only after the write returns. getAll reads every row through a cursor
 * and maps the columns back by name, and every method first asserts it is not inside a suspending
 * transaction.
 */
package app.data;

import android.database.Cursor;

import com.pritador.instasaver.database.UserEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class UserEntityDaoImpl implements UserDao {
    /**
     * The database that every adapter and statement below is bound to. All transactions begin and
     * end on it.
     */
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;
    public final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;
    public final SharedSQLiteStatement __preparedStmtOfClearDefault;
    public final SharedSQLiteStatement __preparedStmtOfDeleteById;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public UserEntityDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR ABORT, a constraint conflict fails the statement instead of
                // replacing a row. nullif(?, 0) sends NULL in place of a uid of 0, while a uid of
                // 5 stays 5, so an entity still holding uid 0 does not insert the literal key 0.
                return "INSERT OR ABORT INTO `UserEntity` (`user_id`,`username`,`full_name`,`profile_picture`,`ds_user_id`,`sessionid`,`cookie`,`is_default`,`uid`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserEntity value) {
                // bindString does not take null, so each nullable string getter is checked first
                // and bound with bindNull instead. Positions 1 to 7 follow the column order in the
                // query.
                if (value.getUserId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUserId());
                }
                if (value.getUsername() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUsername());
                }
                if (value.getFullName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getFullName());
                }
                if (value.getProfilePicture() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getProfilePicture());
                }
                if (value.getDsUserId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDsUserId());
                }
                if (value.getSessionId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getSessionId());
                }
                if (value.getCookie() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getCookie());
                }
                final Integer _tmp;
                // is_default is kept as three states: null goes through bindNull(8), true becomes 1 and
                // false becomes 0.
                _tmp = value.isDefault() == null ? null : (value.isDefault() ? 1 : 0);
                if (_tmp == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp);
                }
                // uid is a primitive int and is always bound. It is the value that nullif in
                // position 9 tests.
                statement.bindLong(9, value.getUid());
            }
        };
        // the deletion adapter is built but not kept
        new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UserEntity` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserEntity value) {
                statement.bindLong(1, value.getUid());
            }
        };
        this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
            @Override
            public String createQuery() {
                // uid appears in both the SET list and the WHERE clause. Parameters 9 and 10 carry
                // the same value, so an update never moves a row to a different key.
                return "UPDATE OR ABORT `UserEntity` SET `user_id` = ?,`username` = ?,`full_name` = ?,`profile_picture` = ?,`ds_user_id` = ?,`sessionid` = ?,`cookie` = ?,`is_default` = ?,`uid` = ? WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserEntity value) {
                if (value.getUserId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUserId());
                }
                if (value.getUsername() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUsername());
                }
                if (value.getFullName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getFullName());
                }
                if (value.getProfilePicture() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getProfilePicture());
                }
                if (value.getDsUserId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDsUserId());
                }
                if (value.getSessionId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getSessionId());
                }
                if (value.getCookie() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getCookie());
                }
                final Integer _tmp;
                _tmp = value.isDefault() == null ? null : (value.isDefault() ? 1 : 0);
                if (_tmp == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp);
                }
                statement.bindLong(9, value.getUid());
                // This is the WHERE binding. If no row has this uid, the update changes nothing.
                statement.bindLong(10, value.getUid());
            }
        };
        // Takes no parameters, so the statement can be acquired and executed without any binding.
        this.__preparedStmtOfClearDefault = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets 0 on every row, including rows whose is_default was NULL.
                final String _query = "UPDATE userentity SET is_default = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM userentity WHERE uid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM userentity";
                return _query;
            }
        };
    }

    /**
     * setTransactionSuccessful() is reached only when insertAndReturnId(user) returns without throwing. endTransaction() runs in finally, either way.
     */
    @Override
    public long insert(final UserEntity user) {
        // Asserts that this blocking call is not made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the SQLite row id of the new row. On a conflict the ABORT clause makes this
            // throw, and the transaction is not marked successful.
            long _result = __insertionAdapterOfUserEntity.insertAndReturnId(user);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Every element goes through one insert(users) call inside a single try, so one throw on any
     * element skips setTransactionSuccessful() for the whole list.
     */
    @Override
    public void insertAll(final List<UserEntity> users) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Every element is bound to the same insert statement in turn. An empty list inserts
            // nothing and still commits.
            __insertionAdapterOfUserEntity.insert(users);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Empties the table, so the next insert leaves exactly one stored user.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // acquire() hands out a cached compiled statement when it is not already in use, so each
        // acquire needs the matching release below.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of deleted rows that executeUpdateDelete returns is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is handed back through release(_stmt) in finally, so this happens even when
            // executeUpdateDelete() throws.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void delete(final Integer id) {
        __db.assertNotSuspendingTransaction();
        // The id is bound on the acquired statement before the transaction starts, and an Integer
        // id is widened to long for bindLong.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // A null id takes the bindNull(1) path. In SQL, `uid = NULL` matches no row.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, id);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // As in deleteAll, release(_stmt) runs after every attempt, including a failed executeUpdateDelete().
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public List<UserEntity> getAll() {
        final String _sql = "SELECT * FROM userentity";
        // No arguments are bound. The query object comes from Room's pool and goes back through
        // release in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The cursor is not copied into memory first and has no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is looked up by name once before the loop, and a missing column
            // throws rather than reading a wrong position.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
            final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
            final int _cursorIndexOfProfilePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_picture");
            final int _cursorIndexOfDsUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ds_user_id");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionid");
            final int _cursorIndexOfCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "cookie");
            final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            // The list is sized from the row count. An empty table gives an empty list, not null.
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
                // isNull is checked before getInt so that NULL keeps its own state. Reading then
                // gives 1 as true, 0 as false, NULL as null, and any other nonzero value such as 2
                // also as true.
                if (_cursor.isNull(_cursorIndexOfIsDefault)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
                }
                _tmpIsDefault = _tmp == null ? null : _tmp != 0;
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                // Rows are added in the order the cursor returns them, and the query has no ORDER
                // BY.
                _item = new UserEntity(_tmpUserId,_tmpUsername,_tmpFullName,_tmpProfilePicture,_tmpDsUserId,_tmpSessionId,_tmpCookie,_tmpIsDefault,_tmpUid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are freed even when a column lookup or a read
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
