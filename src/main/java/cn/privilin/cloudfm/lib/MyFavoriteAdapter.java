package cn.privilin.cloudfm.lib;

/**
 * Stand-in: MineCollecionActivity and MineCollectionAlbumActivity declare a field of this type
 * and never use it (their lists run on other adapters), so it has no members.
 */
public class MyFavoriteAdapter {
}
