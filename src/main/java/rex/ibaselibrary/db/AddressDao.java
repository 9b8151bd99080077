package rex.ibaselibrary.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import rex.ibaselibrary.curr_pro_unique.bean.Address;

/**
 * The saved addresses (the address screen's history), newest first.
 */
@Dao
public interface AddressDao {

    @Query("SELECT * FROM Address ORDER BY id DESC")
    LiveData<List<Address>> loadAllAddress();

    /** A history address picked again keeps its id and replaces its row. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAddress(Address address);
}
