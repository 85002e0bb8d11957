/*
 * Represents a team decoded from JSON and then enriched in place. complete fills in the country,
 * favourite and today state and a short display name. updateWithTeam merges a fresh copy and
 * records what differed in the changes bit field, and setFavorite pushes favourite edits to the
 * favourites manager. checkUpdate tests those bits. Both teams need complete to have run before
 * updateWithTeam, because it reads fitName. complete, updateWithTeam and setFavorite lock on the
 * instance.
 */
package com.torravio.f24.euro.data.model;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.Statistics.UnderOver;
import com.torravio.f24.euro.net.AppContext;

import java.util.HashMap;

/**
 * TeamData は、ホームまたはアウェイ チーム情報オブジェクトの代表。
 * 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class TeamData extends Item {
    public String name;
    public String sname;
    public String logo_url_low;
    public String logo_url_high;
    public long popularity;
    /**
     * Type mask, defaulting to F24TTeamTypeMaskNormal and overwritten from the other team by
     * updateWithTeam.
     */
    public long type = TeamData.F24TTeamTypeMaskNormal;
    public Integer country_id;
    public CountryData country;
    public long update;

    /**
     * Masks for the type field.
     */
    public static final int F24TTeamTypeMaskNormal = 0x1;//チーム
    public static final int F24TTeamTypeMaskZombie = 0x2;
    public static final int F24TTeamTypeMaskTest = 0x20;
    /**
     * These four are bits for changes, not type, although the first two share the values 0x1 and
     * 0x2 with the type masks above.
     */
    public static final int F24TTeam = 0x1;
    public static final int F24TTeamFavorite = 0x2;
    public static final int F24TTeamFavoriteAdded = 0x4;
    public static final int F24TTeamFavoriteRemoved = 0x8;
    /**
     * The shorter of name and sname, set by complete; on equal length name is kept.
     */
    public String fitName;
    boolean isFavorite;
    boolean hasPush;
    /**
     * Bit set of F24TTeam change flags, reset to 0 by both updateWithTeam and setFavorite.
     */
    public int changes = 0x0;
    boolean isToday = false;
    public boolean isCup = false;
    public UnderOver under_over = null;
    public String[] last_results = null;
    /**
     * Standings rows keyed by league_id, created on first use by addTable.
     */
    public HashMap<Integer, TeamStandingInfo> tables = null;

    public TeamData() {
        this.type = this.F24TTeamTypeMaskNormal;

    }

    public void clear() {
    }

    /**
     * 変更のチームをチェック
     *
     */
    public boolean checkUpdate(int what) {
        // True only if every bit in what is set, e.g. changes 0x6 with what 0x2 gives true, with
        // 0x3 false.
        return (this.changes & what) == what;
    }

    /**
     * param must be null or an Integer, since other types throw ClassCastException; 0 marks the
     * team as playing today, other values leave isToday unchanged.
     */
    public void complete(Object param) {
        synchronized (this) {
            // Country is looked up only when an id was sent; otherwise country keeps its current
            // value.
            if (country_id != null)
                country = AppContext.getInstance().getCountryLoader().getCountry(country_id);
            isFavorite = AppContext.getInstance().getFavoritesManager().isTeamFavorite(id);
            if (param != null && ((Integer) param) == 0) isToday = true;
            // Throws NullPointerException if name or sname is null.
            if (name.length() <= sname.length()) {//名前の長さを比較
                fitName = name;
            } else {
                fitName = sname;
            }
            // A team with notifications enabled that is not yet a favourite is registered through
            // addTeamWithNotify and flagged favourite locally.
            if (AppContext.getInstance().getStartManager().hasTeamNotifications(id)) {
                if (!isFavorite) {
                    AppContext.getInstance().getFavoritesManager().addTeamWithNotify(id, false);
                    isFavorite = true;
                }
            }
        }

    }

    /**
     * チームのアップデート
     * チームは、他のオブジェクトとの連結情報に更新
     */
    public int updateWithTeam(TeamData team) {
        // Copies only popularity and type; isToday is ORed, so once true it stays true, while
        // favourite, country and name differences just set change bits.
        synchronized (this) {
            changes = 0;
            if ((isToday || team.isToday))
                isToday = true;
            // A favourite mismatch is reported in changes, but this instance keeps its own flag.
            if (isFavorite != team.isFavorite) {
                changes |= F24TTeamFavorite;
            }
            // Null-safe comparison of country ids plus a name comparison; this.fitName must be set
            // or equals throws.
            if (!(this.country_id == null ? team.country_id == null : this.country_id.equals(team.country_id))
                    || !this.fitName.equals(team.fitName)) {
                changes |= F24TTeam;
            }
            this.popularity = team.popularity;
            this.type = team.type;
            return changes;
        }
    }

    /**
     * このチームがお気に入りチームかどうか。
     *
     * @return true:お気に入り、false:非お気に入り
     */
    public boolean isFavorite() {
        return this.isFavorite;
    }

    /**
     * お気に入りチームの場合 true, false
     */
    public void setFavorite(boolean favorite) {
        // changes is reset, then gets F24TTeamFavorite plus Added or Removed: true gives 0x2|0x4 =
        // 0x6, false gives 0x2|0x8 = 0xA, and the manager is updated to match.
        synchronized (this) {
            this.isFavorite = favorite;
            this.changes = 0;
            this.changes |= F24TTeamFavorite;
            if (favorite) {//お気に入りチームの設定
                this.changes |= F24TTeamFavoriteAdded;
                AppContext.getInstance().getFavoritesManager().addTeam(id);
            } else {
                this.changes |= F24TTeamFavoriteRemoved;
                AppContext.getInstance().getFavoritesManager().removeTeam(id);
            }
        }
    }

    /**
     * 今日設定プレイ
     */
    public void playingToday(boolean today) {
        this.isToday = today;
    }

    /**
     * 今日のプレイ
     *
     * @return true | false
     */
    public boolean isPlayingToday() {
        return this.isToday;
    }

    /**
     * このチームのアンダー/オーバー値を設定。
     */
    public void underOver(UnderOver picker) {
        this.under_over = picker;
    }

    /**
     * このチームには、ランキング情報表に追加
     */
    public void addTable(TeamStandingInfo table) {
        if (tables == null) tables = new HashMap<>();
        // A second table with the same league_id replaces the first.
        tables.put(table.league_id, table);
    }

    /**
     * リーグのチームの表の位置を取得
     *
     * @param id リーグID
     * @return TeamStandingInfo
     */
    public TeamStandingInfo getTable(int id) {
        // Null when no table was ever added or none exists for that league.
        return tables != null ? tables.get(id) : null;
    }

    /**
     * 国旗のURLを取得
     */
    public String getFlag() {

        return logo_url_low;
    }

}
