package app.game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 配置存储类
 * 用于存储游戏配置
 */
public final class ConfigStore {
    /**
     * On any record store failure the exception is only printed and store stays null; closeStore
     * then does nothing.
     */
    private RecordStore store;

    /**
     * 构造函数 - 打开 RecordStore
     * 存储名称: "jeemconf"
     */
    public ConfigStore() {
        try {
            store = RecordStore.openRecordStore("jeemconf", true);
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭存储
     */
    public final void closeStore() {
        // Record stores count opens, so this must be called once for each construction before the
        // store actually closes.
        try {
            if (store != null) store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
