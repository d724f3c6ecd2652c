/*
 * Stores user records in the user_info table through Room: rows are written with
 * insert-or-replace, removed all at once or by id, have their online flag cleared, and are read
 * back as the first online or first non-member row. The constructor builds one insertion adapter
 * and three shared statements on the given database. The three statement-based writes acquire
 * their statement, run it inside a transaction and release it in finally, so it goes back for
 * reuse even when execution throws. Both reads map a cursor row to a UserInfoEntity in the same
 * way and return null when no row matches. Every method first calls
 * assertNotSuspendingTransaction, which rejects calls made from inside a suspending Room
 * transaction.
 */
package app.db.user;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import data.UserInfoEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoDaoImpl implements UserInfoDao {
    // Database that every statement, query and transaction in this class runs against; set once by
    // the constructor.
    private final RoomDatabase __db;

    // Turns a UserInfoEntity into one execution of the 16-placeholder insert; the column order in
    // its SQL must match bind indexes 1 to 16, or values land in the wrong columns.
    private final EntityInsertionAdapter<UserInfoEntity> __insertionAdapterOfUserInfoEntity;

    // Compiled once and reused across calls; acquire and release must be paired, as deleteAll
    // does.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Reused statement that resets the online flag on every row; paired acquire and release in
    // clearOnlineStatus.
    private final SharedSQLiteStatement __preparedStmtOfClearOnlineStatus;

    // Reused statement with one placeholder, so the id has to be bound on every call before it
    // runs.
    private final SharedSQLiteStatement __preparedStmtOfDeleteUserById;

    public UserInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserInfoEntity = new EntityInsertionAdapter<UserInfoEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row whose unique key conflicts with an existing row replace
                // it instead of failing, so inserting a user again overwrites the stored record.
                return "INSERT OR REPLACE INTO `user_info` (`token`,`user_name`,`head_img`,`id`,`need_bind_phone`,`bingPhone`,`bingWx`,`inviteCode`,`member`,`online`,`balance`,`coin`,`deleted`,`isDelete`,`errorCode`,`errorMessage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserInfoEntity value) {
                if (value.getToken() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getToken());
                }
                if (value.getUser_name() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUser_name());
                }
                if (value.getHead_img() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getHead_img());
                }
                stmt.bindLong(4, value.getId());
                final int _tmp;
                // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers
                // turn any nonzero value back into true.
                _tmp = value.getNeed_bind_phone() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getBingPhone() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getBingPhone());
                }
                if (value.getBingWx() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBingWx());
                }
                if (value.getInviteCode() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getInviteCode());
                }
                stmt.bindLong(9, value.getMember());
                stmt.bindLong(10, value.getOnline());
                // Balance is written as a double but read back with getFloat, so it only keeps
                // float precision on the way out.
                stmt.bindDouble(11, value.getBalance());
                stmt.bindLong(12, value.getCoin());
                stmt.bindLong(13, value.getDeleted());
                final int _tmp_1;
                _tmp_1 = value.isDelete() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                // errorCode is a nullable Integer; binding NULL here keeps "no error" distinct
                // from an error code of 0.
                if (value.getErrorCode() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getErrorCode());
                }
                if (value.getErrorMessage() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getErrorMessage());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row is removed; an empty table just affects zero rows.
                final String _query = "DELETE FROM user_info";
                return _query;
            }
        };
        this.__preparedStmtOfClearOnlineStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Clears the flag on every row, so getOnlineUser returns null until a row with
                // online = 1 is written again.
                final String _query = "UPDATE user_info SET online = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteUserById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM user_info WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertUserInfo(final UserInfoEntity userInfo) {
        __db.assertNotSuspendingTransaction();
        // The insert runs in its own transaction; if it throws, setTransactionSuccessful is
        // skipped and endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserInfoEntity.insert(userInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction starts and handed back only after
        // endTransaction, inside finally, so it is released even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void clearOnlineStatus() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearOnlineStatus.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearOnlineStatus.release(_stmt);
        }
    }

    @Override
    public void deleteUserById(final int userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserById.acquire();
        int _argIndex = 1;
        // The id is bound on the shared statement each call, replacing the previous caller's
        // value; an id with no matching row deletes nothing and raises no error.
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUserById.release(_stmt);
        }
    }

    @Override
    public UserInfoEntity getOnlineUser() {
        // LIMIT 1 without ORDER BY: when several rows have online = 1, the query does not fix
        // which one comes back.
        final String _sql = "SELECT * FROM user_info WHERE online = 1 LIMIT 1";
        // Zero bind arguments, since the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so reordering the table is harmless, but renaming a
            // column makes getColumnIndexOrThrow throw before any row is read.
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfHeadImg = CursorUtil.getColumnIndexOrThrow(_cursor, "head_img");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNeedBindPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "need_bind_phone");
            final int _cursorIndexOfBingPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "bingPhone");
            final int _cursorIndexOfBingWx = CursorUtil.getColumnIndexOrThrow(_cursor, "bingWx");
            final int _cursorIndexOfInviteCode = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteCode");
            final int _cursorIndexOfMember = CursorUtil.getColumnIndexOrThrow(_cursor, "member");
            final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "online");
            final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
            final int _cursorIndexOfCoin = CursorUtil.getColumnIndexOrThrow(_cursor, "coin");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
            final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
            final UserInfoEntity _result;
            // An empty result leaves moveToFirst false, which produces the null return instead of
            // an entity.
            if (_cursor.moveToFirst()) {
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpUser_name;
                _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
                final String _tmpHead_img;
                _tmpHead_img = _cursor.getString(_cursorIndexOfHeadImg);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final boolean _tmpNeed_bind_phone;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNeedBindPhone);
                // Any nonzero stored value means true, so 1 and, say, 2 both read as needing a
                // phone binding.
                _tmpNeed_bind_phone = _tmp != 0;
                final String _tmpBingPhone;
                _tmpBingPhone = _cursor.getString(_cursorIndexOfBingPhone);
                final String _tmpBingWx;
                _tmpBingWx = _cursor.getString(_cursorIndexOfBingWx);
                final String _tmpInviteCode;
                _tmpInviteCode = _cursor.getString(_cursorIndexOfInviteCode);
                final int _tmpMember;
                _tmpMember = _cursor.getInt(_cursorIndexOfMember);
                final int _tmpOnline;
                _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
                final float _tmpBalance;
                _tmpBalance = _cursor.getFloat(_cursorIndexOfBalance);
                final int _tmpCoin;
                _tmpCoin = _cursor.getInt(_cursorIndexOfCoin);
                final int _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
                final boolean _tmpIsDelete;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
                _tmpIsDelete = _tmp_1 != 0;
                // The constructor takes 14 values; errorCode and errorMessage are filled in
                // afterwards through their setters.
                _result = new UserInfoEntity(_tmpToken,_tmpUser_name,_tmpHead_img,_tmpId,_tmpNeed_bind_phone,_tmpBingPhone,_tmpBingWx,_tmpInviteCode,_tmpMember,_tmpOnline,_tmpBalance,_tmpCoin,_tmpDeleted,_tmpIsDelete);
                final Integer _tmpErrorCode;
                // getInt cannot report NULL, so the null check comes first; otherwise a missing
                // error code could read back as 0.
                if (_cursor.isNull(_cursorIndexOfErrorCode)) {
                    _tmpErrorCode = null;
                } else {
                    _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                }
                _result.setErrorCode(_tmpErrorCode);
                final String _tmpErrorMessage;
                // getString returns null for a NULL column, so this field needs no separate null
                // check.
                _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                _result.setErrorMessage(_tmpErrorMessage);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on both the return and the exception path: the cursor is closed and the query
            // object released for reuse.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public UserInfoEntity getNonMemberUser() {
        // Same mapping as getOnlineUser, filtered on member = 0; with several such rows the one
        // returned is not fixed by the query.
        final String _sql = "SELECT * FROM user_info WHERE member = 0 LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            final int _cursorIndexOfHeadImg = CursorUtil.getColumnIndexOrThrow(_cursor, "head_img");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNeedBindPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "need_bind_phone");
            final int _cursorIndexOfBingPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "bingPhone");
            final int _cursorIndexOfBingWx = CursorUtil.getColumnIndexOrThrow(_cursor, "bingWx");
            final int _cursorIndexOfInviteCode = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteCode");
            final int _cursorIndexOfMember = CursorUtil.getColumnIndexOrThrow(_cursor, "member");
            final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "online");
            final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
            final int _cursorIndexOfCoin = CursorUtil.getColumnIndexOrThrow(_cursor, "coin");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
            final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
            final UserInfoEntity _result;
            // No matching row gives a null result here too, so callers must handle null.
            if (_cursor.moveToFirst()) {
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpUser_name;
                _tmpUser_name = _cursor.getString(_cursorIndexOfUserName);
                final String _tmpHead_img;
                _tmpHead_img = _cursor.getString(_cursorIndexOfHeadImg);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final boolean _tmpNeed_bind_phone;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNeedBindPhone);
                _tmpNeed_bind_phone = _tmp != 0;
                final String _tmpBingPhone;
                _tmpBingPhone = _cursor.getString(_cursorIndexOfBingPhone);
                final String _tmpBingWx;
                _tmpBingWx = _cursor.getString(_cursorIndexOfBingWx);
                final String _tmpInviteCode;
                _tmpInviteCode = _cursor.getString(_cursorIndexOfInviteCode);
                final int _tmpMember;
                _tmpMember = _cursor.getInt(_cursorIndexOfMember);
                final int _tmpOnline;
                _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
                final float _tmpBalance;
                _tmpBalance = _cursor.getFloat(_cursorIndexOfBalance);
                final int _tmpCoin;
                _tmpCoin = _cursor.getInt(_cursorIndexOfCoin);
                final int _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
                final boolean _tmpIsDelete;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
                _tmpIsDelete = _tmp_1 != 0;
                _result = new UserInfoEntity(_tmpToken,_tmpUser_name,_tmpHead_img,_tmpId,_tmpNeed_bind_phone,_tmpBingPhone,_tmpBingWx,_tmpInviteCode,_tmpMember,_tmpOnline,_tmpBalance,_tmpCoin,_tmpDeleted,_tmpIsDelete);
                final Integer _tmpErrorCode;
                if (_cursor.isNull(_cursorIndexOfErrorCode)) {
                    _tmpErrorCode = null;
                } else {
                    _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                }
                _result.setErrorCode(_tmpErrorCode);
                final String _tmpErrorMessage;
                _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                _result.setErrorMessage(_tmpErrorMessage);
            } else {
                _result = null;
            }
            // Entity with error fields already set, or null when nothing matched.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
