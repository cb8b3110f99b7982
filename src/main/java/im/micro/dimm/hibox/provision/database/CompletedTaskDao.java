package im.micro.dimm.hibox.provision.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import im.micro.dimm.hibox.provision.models.CompletedTask;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface CompletedTaskDao {
    /**
     * REPLACE overwrites any existing row with the same id: the service records a done task by
     * inserting row 0 again.
     */
    @Insert(onConflict = REPLACE)
    void insert(CompletedTask completedTask);

    /**
     * Returns null if no row has id 0.
     */
    @Query("SELECT * FROM completed_task WHERE id = 0")
    CompletedTask getCompletedTaskFirst();

    @Query("SELECT * FROM completed_task")
    List<CompletedTask> getCompletedTask();
}
