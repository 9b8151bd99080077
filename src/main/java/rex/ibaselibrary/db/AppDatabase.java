package rex.ibaselibrary.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import rex.ibaselibrary.curr_pro_unique.bean.Address;

/**
 * The app's own database. Java, so that Room's annotation processor, which runs in javac, sees it.
 */
@Database(entities = {Address.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract AddressDao addressDao();
}
