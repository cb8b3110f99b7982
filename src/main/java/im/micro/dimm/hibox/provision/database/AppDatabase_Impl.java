/*
 * Room database implementation for the command and completed_task tables. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates the schema, and hands it to the
 * configured SQLite helper factory as the open callback. createInvalidationTracker names the two
 * tables whose changes are tracked, clearAllTables empties both, and each DAO getter creates its
 * implementation once and then shares it.
 */
package im.micro.dimm.hibox.provision.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase
{
    /**
     * Created lazily by the getters below; volatile so a DAO published by one thread under the
     * lock is seen fully built by a thread reading without it.
     */
    private volatile CompletedTaskDao _completedTaskDao;

    private volatile CommandDao _commandDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 6 is the schema version Room compares with the version stored in the file to decide
        // whether a migration is needed.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6 ) {
            public void createAllTables( SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `command` (`id` INTEGER NOT NULL, `firmware` TEXT, `reboot` TEXT, `change_build_prop` TEXT, `upgrade_provisioning` TEXT, PRIMARY KEY(`id`))" );
                db.execSQL("CREATE TABLE IF NOT EXISTS `completed_task` (`id` INTEGER NOT NULL, `rebootId` INTEGER NOT NULL, `changeBuildPropId` INTEGER NOT NULL, `firmwareId` INTEGER NOT NULL, `upgradeProvisioningId` INTEGER NOT NULL, PRIMARY KEY(`id`))" );
                // room_master_table keeps this schema's identity hash; Room reads it back on later
                // opens to tell whether the file was built for the same schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)" );
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bc3cc48e9ae06f99495ba57cbc4c76aa')" );
            }

            // Used when Room recreates the schema destructively; registered callbacks are told
            // only after both tables are gone.
            public void dropAllTables( SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `command`" );
                db.execSQL("DROP TABLE IF EXISTS `completed_task`" );
                if (mCallbacks != null)
                {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
                    {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            protected void onCreate( SupportSQLiteDatabase db) {
                if (mCallbacks != null)
                {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
                    {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            // The database is stored and the invalidation tracker initialized before user
            // callbacks run, so those callbacks can already query and observe tables.
            public void onOpen( SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null)
                {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
                    {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            public void onPreMigrate( SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            public void onPostMigrate( SupportSQLiteDatabase db) {
            }

            // Builds the expected layout of each table and compares it with TableInfo.read from
            // the open file; the first mismatch returns a failure showing the expected and found
            // layouts. Column arguments are name, type, not-null, primary-key position and
            // default: id is INTEGER, not null, first key column, while firmware is nullable and
            // not part of the key.
            protected RoomOpenHelper.ValidationResult onValidateSchema( SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsCommand = new HashMap<String, TableInfo.Column>(5);
                _columnsCommand.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommand.put("firmware", new TableInfo.Column("firmware", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommand.put("reboot", new TableInfo.Column("reboot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommand.put("change_build_prop", new TableInfo.Column("change_build_prop", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommand.put("upgrade_provisioning", new TableInfo.Column("upgrade_provisioning", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCommand = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCommand = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCommand = new TableInfo("command", _columnsCommand, _foreignKeysCommand, _indicesCommand);
                final TableInfo _existingCommand = TableInfo.read(db, "command");
                if (! _infoCommand.equals(_existingCommand)) {
                    return new RoomOpenHelper.ValidationResult(false, "command(im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Command).\n" + " Expected:\n" + _infoCommand + "\n" + " Found:\n" + _existingCommand);
                }
                final HashMap<String, TableInfo.Column> _columnsCompletedTask = new HashMap<String, TableInfo.Column>(5);
                _columnsCompletedTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCompletedTask.put("rebootId", new TableInfo.Column("rebootId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCompletedTask.put("changeBuildPropId", new TableInfo.Column("changeBuildPropId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCompletedTask.put("firmwareId", new TableInfo.Column("firmwareId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCompletedTask.put("upgradeProvisioningId", new TableInfo.Column("upgradeProvisioningId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCompletedTask = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCompletedTask = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCompletedTask = new TableInfo("completed_task", _columnsCompletedTask, _foreignKeysCompletedTask, _indicesCompletedTask);
                final TableInfo _existingCompletedTask = TableInfo.read(db, "completed_task");
                if (! _infoCompletedTask.equals(_existingCompletedTask)) {
                    return new RoomOpenHelper.ValidationResult(false, "completed_task(im.micro.dimm.hibox.provision.models.CompletedTask).\n" + " Expected:\n" + _infoCompletedTask + "\n" + " Found:\n" + _existingCompletedTask);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "bc3cc48e9ae06f99495ba57cbc4c76aa", "affd29409aed669c3bf4b65140e914be");
        // The RoomOpenHelper is installed as the callback, so create, upgrade and open events of
        // the underlying helper reach the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views exist here, so both maps are empty and only the two named
        // tables are tracked for change notifications.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "command","completed_task");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread. Both deletes share one transaction, so either both
        // tables are emptied or neither is.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `command`");
            _db.execSQL("DELETE FROM `completed_task`");
            super.setTransactionSuccessful();
        } finally {
            // After the transaction ends, a full WAL checkpoint writes pending pages into the main
            // file; VACUUM is skipped while a transaction is still open, such as one begun by the
            // caller, since SQLite rejects VACUUM inside a transaction.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public CompletedTaskDao completedTaskDao() {
        // Double-checked creation: the fast path reads the volatile field without locking, and the
        // locked recheck keeps two threads from building separate DAOs.
        if (_completedTaskDao != null) {
            return _completedTaskDao;
        } else {
            synchronized(this) {
                if(_completedTaskDao == null) {
                    _completedTaskDao = new CompletedTaskDao_Impl(this);
                }
                return _completedTaskDao;
            }
        }
    }

    @Override
    public CommandDao commandDao() {
        // Same lazy, locked creation as completedTaskDao, guarded by the same monitor.
        if (_commandDao != null) {
            return _commandDao;
        } else {
            synchronized(this) {
                if(_commandDao == null) {
                    _commandDao = new CommandDao_Impl(this);
                }
                return _commandDao;
            }
        }
    }
}
