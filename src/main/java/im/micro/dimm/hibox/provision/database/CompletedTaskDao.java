package im.micro.dimm.hibox.provision.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import im.micro.dimm.hibox.provision.models.CompletedTask;

import java.util.List;

@Dao
public interface CompletedTaskDao {
    /**
     * A plain insert aborts on a duplicate primary key rather than replacing the row.
     */
    @Insert
    void insert(CompletedTask completedTask);

    /**
     * Returns null if no row has id 0.
     */
    @Query("SELECT * FROM completed_task WHERE id = 0")
    CompletedTask getCompletedTaskFirst();

    @Query("SELECT * FROM completed_task")
    List<CompletedTask> getCompletedTask();
}
