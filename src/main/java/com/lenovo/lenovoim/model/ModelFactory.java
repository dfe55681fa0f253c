/*
 * Holds one process-wide factory that creates one instance of each model class when first needed
 * and gives them all the same database, app directory, client action controller and contact
 * manager controller. Opening runs on a background thread, and getInstance blocks callers on
 * sFactory's monitor until the state reaches OPENED. Each new model is created by reflection,
 * initialised with the shared objects and registered as a server message observer; closing
 * destroys the models, unregisters them, stops the client actions and closes the database. As
 * ClientActionLife, it starts and stops the contact manager for a phone together with its client
 * action.
 */
package com.lenovo.lenovoim.model;

import android.content.Context;

import com.lenovo.imclientlib.app.AppDir;
import com.lenovo.immonitor.AppMonitor;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.model.db.DbConst;
import com.lenovo.ormdb.DbManager;

import java.util.HashMap;
import java.util.Map;

public class ModelFactory implements ClientActionController.ClientActionLife{

    /**
     * The only instance; it also serves as the lock and the wait/notify monitor used by
     * getInstance and the open thread.
     */
    private static ModelFactory sFactory = new ModelFactory();

    private Context mContext;
    private DbManager mDbManager;
    private ClientActionController mClientActionController;
    private ContactManagerController mContactManagerController;
    private AppDir mDir;
    /**
     * Both maps are keyed by model class; the observer is kept so that closeFactory can unregister
     * it.
     */
    private HashMap<Class<?>,BaseModel<?>> mModels = new HashMap<Class<?>,BaseModel<?>>();
    private HashMap<Class<?>,ClientActionController.ServerMessageObserver> mObservers = new HashMap<Class<?>,ClientActionController.ServerMessageObserver>();

    /**
     * Moves from CLOSED to OPENING in openFactory, to OPENED at the end of the open thread, and
     * back to CLOSED in closeFactory.
     */
    private OpenStatus mOpenStatus = OpenStatus.CLOSED;

    private static enum OpenStatus{
        CLOSED, OPENING, OPENED
    }

    private ModelFactory(){

    }

    /**
     * Returns at once when already OPENED; otherwise waits on sFactory, and wait releases the
     * monitor so the open thread can run.
     */
    private static ModelFactory getInstance(Context context){
        synchronized (sFactory) {
            if(sFactory.mOpenStatus == OpenStatus.OPENING){
                try {
                    sFactory.wait();
                } catch (Exception e) {

                }
            }else if(sFactory.mOpenStatus == OpenStatus.CLOSED){
                // open is called while this thread holds sFactory, so the open thread cannot enter
                // its block until the wait below releases the monitor, and its notifyAll therefore
                // comes after the wait.
                ModelFactory.open(context);
                try {
                    sFactory.wait();
                } catch (Exception e) {

                }
            }

            return sFactory;
        }

    }

    /**
     * Does nothing unless the state is CLOSED.
     */
    public static synchronized void open(Context context){
        sFactory.openFactory(context);
    }

    /**
     * Goes through getInstance, so a close during an open waits for the open to finish first.
     */
    public static void close(Context context){
        if(sFactory.mOpenStatus != OpenStatus.CLOSED){
            getInstance(context).closeFactory();
        }
    }

    public static RegisterModel getRegisterModel(Context context){
        return (RegisterModel) getInstance(context).getModel(RegisterModel.class);
    }

    public static LoginModel getLoginModel(Context context){
        return (LoginModel) getInstance(context).getModel(LoginModel.class);
    }

    public static UserModel getUserModel(Context context){
        return (UserModel) getInstance(context).getModel(UserModel.class);
    }

    public static IMModel getIMModel(Context context){
        return (IMModel) getInstance(context).getModel(IMModel.class);
    }

    public static RegisterPersonModel getRegisterPersonModel(Context context){
        return (RegisterPersonModel) getInstance(context).getModel(RegisterPersonModel.class);
    }

    public static ManagerAccountModel getManagerAccountModel(Context context){
        return (ManagerAccountModel) getInstance(context).getModel(ManagerAccountModel.class);
    }

    public static SettingModel getSettingModel(Context context){
        return (SettingModel) getInstance(context).getModel(SettingModel.class);
    }

    /**
     * The check and the switch to OPENING happen under one lock, so concurrent calls start only
     * one open thread.
     */
    private void openFactory(final Context context){
        synchronized (this) {
            if (mOpenStatus != OpenStatus.CLOSED) {
                return;
            }
            mOpenStatus = OpenStatus.OPENING;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ModelFactory.this) {
                    long time1 = System.currentTimeMillis();
                    // Objects created on an earlier open are reused after close; the database is
                    // reopened and the directories are created again on each open.
                    mContext = context.getApplicationContext();
                    if (mDbManager == null) {
                        mDbManager = new DbManager(mContext, "lenovoim.db", 17, DbConst.tables);
                    }
                    mDbManager.openDB();

                    if(mContactManagerController == null)
                        mContactManagerController = new ContactManagerController(mContext,mDbManager);

                    if (mClientActionController == null) {
                        mClientActionController = new ClientActionController(mContext);
                    }

                    if (mDir == null) {
                        mDir = new AppDir(mContext);
                    }
                    mDir.mkdirs();

                    AppMonitor.init(mContext);
                    com.lenovo.imsdk.httpclient.Config.loadServerUrl(mContext);
                    long time2 = System.currentTimeMillis();
                    time1 = time2 - time1;
                    LogUtil.log(getClass(),"openFactory   " + time1);
                    // The status is set and notifyAll called while still holding the lock, so each
                    // woken caller sees OPENED.
                    mOpenStatus = OpenStatus.OPENED;
                    try {
                        ModelFactory.this.notifyAll();
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    private void closeFactory(){
        synchronized (this) {
            if (mOpenStatus == OpenStatus.CLOSED)
                return;
        }
        synchronized (this) {
            // Each model is destroyed and its observer unregistered before client actions are
            // stopped and the database is closed.
            for (Map.Entry<Class<?>, BaseModel<?>> entry : mModels.entrySet()){
                entry.getValue().destroy();
                mClientActionController.unregister(mObservers.get(entry.getKey()), this);
            }
            mModels.clear();
            mObservers.clear();
            mClientActionController.stopAllClientAction();
            mDbManager.closeDB();
            mOpenStatus = OpenStatus.CLOSED;
        }
    }


    /**
     * The first call for a class creates it through its no-arg constructor, initialises and caches
     * it and registers its observer; later calls return the cached instance. If newInstance
     * throws, null is returned after logging.
     */
    private BaseModel<?> getModel(Class<?> cls){
        synchronized (this) {
            BaseModel<?> model = mModels.get(cls);
            if (model == null) {
                try {
                    model = (BaseModel<?>) cls.newInstance();
                    model.init(mContext, mDbManager,mDir,mClientActionController,mContactManagerController);
                    mModels.put(cls, model);
                    ClientActionController.ServerMessageObserver observer = new ClientActionController.ServerMessageObserver(model, model);
                    mObservers.put(cls, observer);
                    mClientActionController.register(observer, this);
                } catch (Exception e) {
                    LogUtil.error(getClass(), "getModel", e);
                }
            }

            return model;
        }
    }

    @Override
    public void onStartClientAction(String phone) {
        // Both lifecycle callbacks run under the factory lock and start or stop the contact
        // manager for that phone.
        synchronized (this) {
            mContactManagerController.startContactManager(phone);
        }
    }

    @Override
    public void onStopClientAction(String phone) {
        synchronized (this) {
            mContactManagerController.stopContactManager(phone);
        }
    }
}
