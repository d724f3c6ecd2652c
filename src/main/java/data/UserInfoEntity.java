/*
 * One user record serves both as a Gson result and as a Room row. As a BaseEntity it also receives
 * the envelope's code and message from parseData. Gson maps JSON keys to the field names as
 * written, so keys such as user_name and bingPhone must match exactly. Room builds rows through
 * the one constructor that is not ignored.
 */
package data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The signed-in user (a tourist has member 0), parsed from the user endpoints and kept as the
 * single row of user_info.
 */
@Entity(tableName = "user_info")
public class UserInfoEntity extends BaseEntity {
    @NonNull
    private String token = "";
    @NonNull
    private String user_name = "";
    @NonNull
    private String head_img = "";
    /**
     * With autoGenerate, Room treats an id of 0 as unset and assigns a new one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private boolean need_bind_phone;
    private String bingPhone;
    private String bingWx;
    private String inviteCode;
    /**
     * 1 marks a member; any other value counts as a tourist under the member == 1 test.
     */
    private int member;
    private int online;
    private float balance;
    private int coin;
    private int deleted;
    private boolean isDelete;

    @Ignore
    public UserInfoEntity() {
    }

    @Ignore
    public UserInfoEntity(@NonNull String token, @NonNull String user_name, @NonNull String head_img) {
        this.token = token;
        this.user_name = user_name;
        this.head_img = head_img;
    }

    /**
     * Room calls this one; its parameter names match the field names, so each column maps to its
     * argument.
     */
    public UserInfoEntity(@NonNull String token, @NonNull String user_name, @NonNull String head_img, int id,
                          boolean need_bind_phone, String bingPhone, String bingWx, String inviteCode,
                          int member, int online, float balance, int coin, int deleted, boolean isDelete) {
        this.token = token;
        this.user_name = user_name;
        this.head_img = head_img;
        this.id = id;
        this.need_bind_phone = need_bind_phone;
        this.bingPhone = bingPhone;
        this.bingWx = bingWx;
        this.inviteCode = inviteCode;
        this.member = member;
        this.online = online;
        this.balance = balance;
        this.coin = coin;
        this.deleted = deleted;
        this.isDelete = isDelete;
    }

    @NonNull
    public String getToken() { return token; }
    public void setToken(@NonNull String token) { this.token = token; }

    @NonNull
    public String getUser_name() { return user_name; }
    public void setUser_name(@NonNull String user_name) { this.user_name = user_name; }

    @NonNull
    public String getHead_img() { return head_img; }
    public void setHead_img(@NonNull String head_img) { this.head_img = head_img; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public boolean getNeed_bind_phone() { return need_bind_phone; }
    public void setNeed_bind_phone(boolean need_bind_phone) { this.need_bind_phone = need_bind_phone; }

    public String getBingPhone() { return bingPhone; }
    public void setBingPhone(String bingPhone) { this.bingPhone = bingPhone; }

    public String getBingWx() { return bingWx; }
    public void setBingWx(String bingWx) { this.bingWx = bingWx; }

    public String getInviteCode() { return inviteCode; }
    public void setInviteCode(String inviteCode) { this.inviteCode = inviteCode; }

    public int getMember() { return member; }
    public void setMember(int member) { this.member = member; }

    public int getOnline() { return online; }
    public void setOnline(int online) { this.online = online; }

    public float getBalance() { return balance; }
    public void setBalance(float balance) { this.balance = balance; }

    public int getCoin() { return coin; }
    public void setCoin(int coin) { this.coin = coin; }

    public int getDeleted() { return deleted; }
    public void setDeleted(int deleted) { this.deleted = deleted; }

    public boolean isDelete() { return isDelete; }
    public void setDelete(boolean delete) { this.isDelete = delete; }
}
