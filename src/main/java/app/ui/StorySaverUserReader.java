package app.ui;

import android.content.Context;

import androidx.room.Room;

import com.pritador.instasaver.database.StorySaverDatabase;
import com.pritador.instasaver.database.UserEntity;

import java.util.List;

/**
 * Reads the story saver's stored users. Room refuses the main thread, so call this off it.
 */
public class StorySaverUserReader {

    /**
     * The first stored user, or null when none is stored.
     */
    public UserEntity getFirstUser(Context context) {
        StorySaverDatabase database = Room.databaseBuilder(context, StorySaverDatabase.class, "story-saver-db").build();
        try {
            List<UserEntity> users = database.userDao().getAll();
            return users.isEmpty() ? null : users.get(0);
        } finally {
            database.close();
        }
    }
}
