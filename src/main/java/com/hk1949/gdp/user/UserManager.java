package com.hk1949.gdp.user;

import android.content.Context;

import com.hk1949.baselib.file.FileStorage;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.global.business.request.impl.SyncBusinessRequester;
import com.hk1949.gdp.global.data.file.FileStoragePath;
import com.hk1949.gdp.global.data.memory.MemoryStorageKey;

/**
 * The signed-in account and the person the app currently works for.
 * <ul>
 * <li>Token: GlobalConfigRequester, i.e. memory "key_token" and shared preferences
 * "sp_global_data" / "key_token".</li>
 * <li>Main user (the account holder): GlobalConfigRequester, i.e. memory "key_main_person" and the
 * file filesDir/person/main_person.</li>
 * <li>Current user (a family member chosen to act for): memory "key_current_person" and the file
 * filesDir/person/current_person. Nothing stored means the main user is current.</li>
 * </ul>
 * The person getters (getPersonId, getPersonName, getSex, ...) describe the current user. With
 * nobody signed in they read Person.NULL: id 0 and null texts.
 */
public class UserManager {

    private static UserManager instance;

    private final Context context;
    private final GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
    private final SyncBusinessRequester syncBusinessRequester = new SyncBusinessRequester();

    private UserManager(Context context) {
        this.context = context;
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * The same single instance; the context is not needed.
     */
    public static UserManager getInstance(Context context) {
        return getInstance();
    }

    // ---------------------------------------------------------------- token

    public String getToken() {
        return globalConfigRequester.getToken(context);
    }

    public String getToken(Context context) {
        return globalConfigRequester.getToken(context);
    }

    public void setToken(Context context, String token) {
        globalConfigRequester.setToken(context, token);
    }

    /**
     * Forgets the token, the main user and the current user, and puts the app back in guide mode.
     */
    public synchronized void clearInfo() {
        globalConfigRequester.setToken(context, null);
        globalConfigRequester.setMainPerson(null);
        FileStorage.delete(FileStoragePath.PATH_MAIN_PERSON);
        clearCurrentUser();
        AppConfig.setGuideMode(true);
    }

    // ---------------------------------------------------------------- main user

    /**
     * The account holder as last saved, or null when nobody is signed in.
     */
    public Person getMainUserCached() {
        return globalConfigRequester.getMainPerson();
    }

    public void saveMainUser(Person person) {
        globalConfigRequester.setMainPerson(person);
    }

    /**
     * The account holder's personIdNo (the id the IM account is named after), 0 when nobody is
     * signed in.
     */
    public int getMainPersonId() {
        Person main = getMainUserCached();
        return main == null ? 0 : main.getPersonIdNo();
    }

    public void setMainPicPath(String picPath) {
        Person main = getMainUserCached();
        if (main != null) {
            main.setPicPath(picPath);
            saveMainUser(main);
        }
    }

    public void setMainSex(String sex) {
        Person main = getMainUserCached();
        if (main != null) {
            main.setSex(sex);
            saveMainUser(main);
        }
    }

    public void setMainHeight(int height) {
        Person main = getMainUserCached();
        if (main != null) {
            main.setHeight(height);
            saveMainUser(main);
        }
    }

    /**
     * @param dateOfBirth epoch milliseconds as decimal text; other text is ignored
     */
    public void setMainDateOfBirth(String dateOfBirth) {
        Person main = getMainUserCached();
        if (main == null) {
            return;
        }
        try {
            main.setDateOfBirth(Long.valueOf(dateOfBirth.trim()));
            saveMainUser(main);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- current user

    /**
     * The chosen family member, else the main user, else Person.NULL; never null.
     */
    public synchronized Person getCurrentUser() {
        Person current = readCurrentUser();
        if (current != null) {
            return current;
        }
        Person main = getMainUserCached();
        return main != null ? main : Person.NULL;
    }

    /**
     * Acts for this person from now on. Null, or the main user, makes the main user current again.
     */
    public synchronized void setCurrentUser(Person person) {
        if (person == null || isMain(person)) {
            clearCurrentUser();
            return;
        }
        syncBusinessRequester.saveToMemory(MemoryStorageKey.KEY_CURRENT_PERSON, person);
        syncBusinessRequester.saveToFile(FileStoragePath.PATH_CURRENT_PERSON, person);
    }

    public synchronized boolean isCurrentUserMain() {
        Person current = readCurrentUser();
        return current == null || isMain(current);
    }

    private boolean isMain(Person person) {
        Person main = getMainUserCached();
        return main != null && main.getMemberIdNo() == person.getMemberIdNo();
    }

    private Person readCurrentUser() {
        Person person = (Person) syncBusinessRequester.readFromMemory(MemoryStorageKey.KEY_CURRENT_PERSON);
        if (person == null) {
            person = (Person) syncBusinessRequester.readObjectFromFile(FileStoragePath.PATH_CURRENT_PERSON);
            if (person != null) {
                syncBusinessRequester.saveToMemory(MemoryStorageKey.KEY_CURRENT_PERSON, person);
            }
        }
        return person;
    }

    private void clearCurrentUser() {
        syncBusinessRequester.saveToMemory(MemoryStorageKey.KEY_CURRENT_PERSON, null);
        FileStorage.delete(FileStoragePath.PATH_CURRENT_PERSON);
    }

    /**
     * The current user's id: memberIdNo for a family member, personIdNo for the main user.
     */
    public int getPersonId() {
        return isCurrentUserMain() ? getMainPersonId() : getCurrentUser().getMemberIdNo();
    }

    public String getPersonName() {
        return getCurrentUser().getPersonName();
    }

    public String getSex() {
        return getCurrentUser().getSex();
    }

    /**
     * Birth date as epoch milliseconds in decimal text, null when unknown.
     */
    public String getDateOfBirth() {
        Long dateOfBirth = getCurrentUser().getDateOfBirth();
        return dateOfBirth == null ? null : String.valueOf(dateOfBirth);
    }

    /**
     * Height in cm, 0 when unknown.
     */
    public int getHeight() {
        return getCurrentUser().getHeight();
    }

    public String getPicPath() {
        return getCurrentUser().getPicPath();
    }

    /**
     * The account's phone number, i.e. the main user's (the current user's when none is saved).
     */
    public String getMobilePhone() {
        Person main = getMainUserCached();
        return (main != null ? main : getCurrentUser()).getMobilephone();
    }

    /**
     * The account's points as last saved with the main user.
     */
    public int getPoint() {
        Person main = getMainUserCached();
        return main == null ? 0 : main.getPoint();
    }

    /**
     * Icon for "男" or "女"; 0 (no image) for anything else.
     */
    public int getSexIcon(String sex) {
        if ("男".equals(sex)) {
            return R.drawable.p_sex_male;
        } else if ("女".equals(sex)) {
            return R.drawable.p_sex_female;
        }
        return 0;
    }
}
