/*
 * Runs one hand of a three-seat landlord card game as static state, driven by GameCanvas
 * sub-states. start deals the cards, setup picks the landlord and hands over the bottom cards, and
 * finishTurn sorts the hands and lets the landlord lead. Each frame, begin and playAnim turn
 * player keys or computer decisions into playCards, pass or useSkill. These update the shared
 * hands, table, lastPlay, skip flags and multiplier, then move the turn on through nextSeat. When
 * a hand empties, finishHand scores it and endStep applies the city rules before leaving; the rule
 * helpers work only on arrays of card codes 0-53 and 15-slot rank counts.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 斗地主牌局：规则（静态方法，只用数组）、电脑出牌、武将技、画面与流程
 */
public class Battle {

    public static Animation bgAnim = null;
    public static Animation battleAnim = null;
    public static Animation flagAnim = null;
    public static Animation fontAnim = null;
    public static Animation statsAnim = null;
    public static ImageSet fontImages = null;
    public static ImageSet statsImages = null;
    /*出牌的座位*/
    public static int turn = -1;
    /*0 玩家一方胜 1 负*/
    public static int stage = -1;
    public static int step = -1;

    /*牌型*/
    static final int NONE = 0, SINGLE = 1, PAIR = 2, TRIPLE = 3, TRIPLE1 = 4, TRIPLE2 = 5, STRAIGHT = 6,
            PAIRS = 7, PLANE = 8, PLANE1 = 9, PLANE2 = 10, FOUR2 = 11, FOUR22 = 12, BOMB = 13, ROCKET = 14;
    /**
     * Indexed by the kind constants above, so its order must match NONE through ROCKET.
     */
    static final String KIND_NAMES[] = {"", "单张", "对子", "三张", "三带一", "三带二", "顺子", "连对",
        "飞机", "飞机带单", "飞机带对", "四带二", "四带两对", "炸弹", "火箭"};
    /**
     * Indexed by rank(), from 0 to 14.
     */
    static final String RANK_NAMES[] = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2", "小王", "大王"};
    /**
     * Indexed by the skill kind from Warrior.SKILLS, matching the three branches of applySkill.
     */
    static final String SKILL_DESC[] = {"弃掉手中最小的一张牌", "下家下一轮不能出牌", "对手停出一轮"};
    /*对手剩牌不多于此数时电脑才用炸弹，转危为安也以此为条件*/
    static final int DANGER = 2;
    /*下家对手剩牌不多于此数时电脑用稳定大局*/
    static final int FEW = 5;
    /*电脑思考的帧数*/
    static final int THINK = 6;
    /*不出*/
    static final int PASS[] = new int[0];

    /*各座位手牌（按牌号升序）、底牌*/
    static int hands[][] = new int[3][];
    /**
     * The three bottom cards, added to the landlord's hand in setup.
     */
    static int bottom[] = new int[0];
    /*地主、底分、倍数*/
    static int landlord = 0;
    static int base = 10;
    static int multiplier = 1;
    /*桌上要压的牌（null 为自由出牌）与出牌座位，连续不出的次数*/
    static int table[] = null;
    /**
     * The seat whose play is on the table; aiChoose uses it so a computer never beats its
     * teammate.
     */
    static int tableSeat = -1;
    /**
     * Counts passes since the last play; in nextSeat, two passes in a row clear the table.
     */
    static int passes = 0;
    /*各座位本轮最后出的牌，PASS 为不出，null 为未出*/
    static int lastPlay[][] = new int[3][];
    /*下一轮被迫不出*/
    static boolean skip[] = new boolean[3];
    /*各座位得分、出完牌的座位、亮牌*/
    static int points[] = new int[3];
    static int winner = -1;
    static boolean revealed = false;
    /*玩家手牌的光标与抬起的牌*/
    static int cursor = 0;
    /**
     * Indexed by position in the sorted player hand, not by card code, so it is cleared whenever
     * that hand changes; 24 slots cover the 20-card landlord hand.
     */
    static boolean raised[] = new boolean[24];
    /*提示文字*/
    static String msg = null;
    static int msgTimer = 0;
    /*计时：电脑思考、叫分画面、出完牌后的停顿、统计画面、技能展示*/
    static int think = 0;
    static int callTimer = 0;
    static int endTimer = 0;
    static int statsTimer = 0;
    static int fxTimer = 0;
    /*正在播放的特效*/
    static boolean fxPlaying = false;
    /*发动技能的座位与武将*/
    static int fxSeat = 0;
    static int fxWarrior = 0;
    /*教学：0 出牌前的提示 1 出牌 2 第一次出牌后的提示 3 结束*/
    static int tutPhase = 3;

    /* ======================== 规则 ======================== */

    /* 点数：0=3 .. 11=A, 12=2, 13 小王, 14 大王 */
    static int rank(int card) {
        // Four codes per rank up to 51, then the two jokers: card 45 is 45>>2 = 11 (A), card 52 is
        // 13, card 53 is 14.
        return card < 52 ? card >> 2 : card - 39;
    }

    static int[] countRanks(int cards[]) {
        // One counter per rank; a null hand gives all zeros.
        int c[] = new int[15];
        for (int i = 0; cards != null && i < cards.length; i++) {
            c[rank(cards[i])]++;
        }
        return c;
    }

    /* 分析牌型，返回 {牌型, 主点数, 张数}；不合规则时牌型为 NONE */
    static int[] classify(int cards[]) {
        int n = cards == null ? 0 : cards.length;
        // Starts as NONE with rank -1, which is what empty input returns.
        int r[] = {NONE, -1, n};
        if (n == 0) {
            return r;
        }
        int c[] = countRanks(cards);
        int max = 0;
        int top = -1;
        int distinct = 0;
        // top ends on the highest rank holding the most copies, because ties (>=) move it upward.
        // For 3,4,5,6,7 top is 4 (the 7); for three 3s plus a 5, top is 0.
        for (int i = 0; i < 15; i++) {
            if (c[i] > 0) {
                distinct++;
                if (c[i] >= max) {
                    max = c[i];
                    top = i;
                }
            }
        }
        r[1] = top;
        // Two jokers have max 1 and n 2, so no other branch would accept them; they are tested
        // here first.
        if (n == 2 && c[13] == 1 && c[14] == 1) {
            r[0] = ROCKET;
        } else if (max == n && n <= 4) {
            // All cards share one rank here: 1 is a single, 2 a pair, 3 a triple, 4 a bomb.
            r[0] = n == 1 ? SINGLE : n == 2 ? PAIR : n == 3 ? TRIPLE : BOMB;
        } else if (max == 3 && n == 4) {
            r[0] = TRIPLE1;
        } else if (max == 3 && n == 5 && distinct == 2) {
            r[0] = TRIPLE2;
        } else if (max == 4 && n == 6) {
            // Only the card count is checked here; the two extra cards may be of any ranks.
            r[0] = FOUR2;
        } else if (max == 4 && n == 8 && distinct == 3 && allOthers(c, top, 2)) {
            r[0] = FOUR22;
        } else if (max == 1 && n >= 5 && chain(c, 1, n)) {
            r[0] = STRAIGHT;
        } else if (max == 2 && n >= 6 && n % 2 == 0 && chain(c, 2, n / 2)) {
            r[0] = PAIRS;
        } else if (n >= 6) {
            // Any other hand of six or more cards is tried as a plane; if nothing fits, r stays
            // NONE.
            plane(c, n, r);
        }
        return r;
    }

    /* 除 skip 外每个出现的点数都是 w 张 */
    private static boolean allOthers(int c[], int skip, int w) {
        for (int i = 0; i < 15; i++) {
            if (i != skip && c[i] != 0 && c[i] != w) {
                return false;
            }
        }
        return true;
    }

    /* 从最小点数起连续 len 个点数各 w 张，最大到 A */
    private static boolean chain(int c[], int w, int len) {
        // Needs at least one rank present; classify only calls this with n of 5 or more.
        int lo = 0;
        while (c[lo] == 0) {
            lo++;
        }
        // The chain must end at rank 11 (A) or lower, which keeps 2s and jokers out. 10 through A
        // is lo 7 with len 5, ending exactly at 11.
        if (lo + len - 1 > 11) {
            return false;
        }
        for (int i = lo; i < lo + len; i++) {
            if (c[i] != w) {
                return false;
            }
        }
        return true;
    }

    /* 飞机：k 个连续三张（到 A），不带、带 k 张单或 k 对 */
    private static void plane(int c[], int n, int r[]) {
        // Tries the longest plane first and, for each length, the highest start; 12 - k keeps the
        // top at A. For 333444 with a 5 and a 6 (n 8), k 2 matches at s 0 with 2 cards left, equal
        // to k, so the result is PLANE1 with top 1.
        for (int k = n / 3; k >= 2; k--) {
            for (int s = 12 - k; s >= 0; s--) {
                boolean ok = true;
                for (int i = s; i < s + k; i++) {
                    ok &= c[i] >= 3;
                }
                if (!ok) {
                    continue;
                }
                int rest = n - 3 * k;
                int kind = NONE;
                if (rest == 0) {
                    kind = PLANE;
                } else if (rest == k) {
                    kind = PLANE1;
                } else if (rest == 2 * k) {
                    kind = PLANE2;
                    for (int i = 0; i < 15; i++) {
                        // For PLANE2, each rank's count minus the three used in the plane must be
                        // even, so the leftover cards split into pairs.
                        int left = c[i] - (i >= s && i < s + k ? 3 : 0);
                        if (left % 2 != 0) {
                            kind = NONE;
                        }
                    }
                }
                if (kind != NONE) {
                    r[0] = kind;
                    // The reported rank is the top triple, not a kicker, so planes compare by
                    // their triples.
                    r[1] = s + k - 1;
                    return;
                }
            }
        }
    }

    /* play 能否压过 table（table 为空时只要合规则） */
    static boolean beats(int play[], int table[]) {
        int a[] = classify(play);
        if (a[0] == NONE) {
            return false;
        }
        // With no table, any legal combination may be played.
        if (table == null || table.length == 0) {
            return true;
        }
        int b[] = classify(table);
        // The rocket beats everything, and nothing beats a rocket on the table.
        if (a[0] == ROCKET) {
            return true;
        }
        if (b[0] == ROCKET) {
            return false;
        }
        if (a[0] == BOMB) {
            // A bomb beats any table that is not a bomb, and beats a bomb only of lower rank.
            return b[0] != BOMB || a[1] > b[1];
        }
        // Kind and card count must both match and the main rank must be higher, so a five-card
        // straight cannot beat a six-card one.
        return a[0] == b[0] && a[2] == b[2] && a[1] > b[1];
    }

    /* 炸弹与火箭使倍数翻倍 */
    static int doubled(int multiplier, int play[]) {
        int k = classify(play)[0];
        return k == BOMB || k == ROCKET ? multiplier * 2 : multiplier;
    }

    /* 各座位得分：地主胜 +2x、农民各 -x；农民胜则相反（x = 底分 * 倍数） */
    static int[] score(int landlord, int winner, int base, int multiplier) {
        // The sign is positive when the landlord won. With base 10 and multiplier 2, a landlord
        // win gives +40 to the landlord and -20 to each farmer, which sums to zero.
        int x = base * multiplier * (winner == landlord ? 1 : -1);
        int p[] = new int[3];
        for (int i = 0; i < 3; i++) {
            p[i] = i == landlord ? 2 * x : -x;
        }
        return p;
    }

    /* 地主：叫分最高的座位，相同时取靠前的座位 */
    static int chooseLandlord(int ranks[]) {
        // Strict > keeps the earliest seat on ties, so calls of 2,2,0 pick seat 0.
        int best = 0;
        for (int i = 1; i < ranks.length; i++) {
            if (ranks[i] > ranks[best]) {
                best = i;
            }
        }
        return best;
    }

    /* 底分：地主的叫分，都为 0 时为 10 */
    static int baseScore(int ranks[]) {
        int r = ranks[chooseLandlord(ranks)];
        // When every call is 0, the base falls back to 10.
        return r == 0 ? 10 : r;
    }

    static boolean opponents(int a, int b, int landlord) {
        // Only the landlord is an opponent; the two farmers are teammates, and no seat is its own
        // opponent.
        return a != b && (a == landlord || b == landlord);
    }

    /* seat 的某个对手剩牌不多于 limit */
    static boolean opponentAtMost(int seat, int landlord, int counts[], int limit) {
        for (int o = 0; o < 3; o++) {
            if (opponents(seat, o, landlord) && counts[o] <= limit) {
                return true;
            }
        }
        return false;
    }

    /* ======================== 电脑 ======================== */

    /* 电脑出牌：返回要出的牌，null 为不出。table 为空时首出；counts 为各座位手牌数 */
    static int[] aiChoose(int hand[], int table[], int tableSeat, int seat, int landlord, int counts[]) {
        if (table == null || table.length == 0) {
            return aiLead(hand);
        }
        if (!opponents(seat, tableSeat, landlord)) {
            /*不压队友*/
            return null;
        }
        // A bomb or rocket on the table can only be answered by lowestBomb, so the same-kind
        // search is skipped. Bombs are spent only when some opponent holds DANGER cards or fewer.
        int t[] = classify(table);
        int play[] = null;
        if (t[0] != BOMB && t[0] != ROCKET) {
            play = lowestSameKind(hand, table);
        }
        if (play == null && opponentAtMost(seat, landlord, counts, DANGER)) {
            play = lowestBomb(hand, table);
        }
        return play;
    }

    /* 首出：一手能出完就全出，否则出最小点数的一组（单、对或三张） */
    static int[] aiLead(int hand[]) {
        // A hand that is itself one legal combination is played whole, which ends the hand at
        // once.
        if (classify(hand)[0] != NONE) {
            return copy(hand);
        }
        int c[] = countRanks(hand);
        int need[] = new int[15];
        for (int r = 0; r < 15; r++) {
            if (c[r] > 0) {
                // Takes up to three cards of the lowest rank: one 3 leads as a single, two 3s as a
                // pair, and three or four 3s as a triple.
                need[r] = Math.min(c[r], 3);
                break;
            }
        }
        return cardsFor(hand, need);
    }

    /* 同牌型同张数、能压过 table 的最小组合，没有时返回 null */
    static int[] lowestSameKind(int hand[], int table[]) {
        int t[] = classify(table);
        int kind = t[0];
        int n = t[2];
        // len is the number of chained ranks and w the cards per chained rank. For PLANE1 each
        // unit is 3+1 cards, so 8 cards give len 2; for PLANE2 each unit is 3+2. singles and pairs
        // are the numbers of kicker groups to add.
        int len = kind == STRAIGHT ? n : kind == PAIRS ? n / 2 : kind == PLANE ? n / 3
                : kind == PLANE1 ? n / 4 : kind == PLANE2 ? n / 5 : 1;
        int w = kind == SINGLE || kind == STRAIGHT ? 1 : kind == PAIR || kind == PAIRS ? 2
                : kind == FOUR2 || kind == FOUR22 ? 4 : 3;
        int singles = kind == TRIPLE1 || kind == PLANE1 ? len : kind == FOUR2 ? 2 : 0;
        int pairs = kind == TRIPLE2 || kind == PLANE2 ? len : kind == FOUR22 ? 2 : 0;
        int c[] = countRanks(hand);
        // The search starts one rank above the table's top and goes upward, so the first match is
        // the lowest one that wins. lo is the bottom of the chain, and chains may not reach past
        // A.
        for (int top = t[1] + 1; top < 15; top++) {
            int lo = top - len + 1;
            if (lo < 0 || (len > 1 && top > 11)) {
                continue;
            }
            int need[] = new int[15];
            boolean ok = true;
            for (int r = lo; r <= top; r++) {
                ok &= c[r] >= w;
                need[r] = w;
            }
            // Kickers come from the lowest unused ranks, singles before pairs. beats then confirms
            // that the built cards classify and outrank the table before they are returned.
            if (ok && kickers(c, need, singles, 1) && kickers(c, need, pairs, 2)) {
                int play[] = cardsFor(hand, need);
                if (beats(play, table)) {
                    return play;
                }
            }
        }
        return null;
    }

    /* 从最小的未用点数里补 count 组，每组 w 张 */
    private static boolean kickers(int c[], int need[], int count, int w) {
        // Only ranks not yet used are taken, each giving exactly w cards; a count of 0 succeeds at
        // once.
        for (int r = 0; r < 15 && count > 0; r++) {
            if (need[r] == 0 && c[r] >= w) {
                need[r] = w;
                count--;
            }
        }
        return count == 0;
    }

    /* 能压过 table 的最小炸弹，没有时火箭，都没有时 null */
    static int[] lowestBomb(int hand[], int table[]) {
        int t[] = classify(table);
        int c[] = countRanks(hand);
        int need[] = new int[15];
        // Ranks 0 to 12 are scanned upward, so the lowest bomb above a table bomb is chosen; a
        // rocket table rules bombs out.
        for (int r = 0; r < 13; r++) {
            if (c[r] == 4 && (t[0] != BOMB || r > t[1]) && t[0] != ROCKET) {
                need[r] = 4;
                return cardsFor(hand, need);
            }
        }
        // The rocket is the fallback when no bomb qualifies.
        if (c[13] == 1 && c[14] == 1) {
            need[13] = 1;
            need[14] = 1;
            return cardsFor(hand, need);
        }
        return null;
    }

    /* 按每个点数要的张数从手牌里取牌 */
    static int[] cardsFor(int hand[], int need[]) {
        // left tracks how many cards of each rank are still wanted. Scanning the hand in order
        // takes the first codes of each rank, which are the lowest in a sorted hand. out is sized
        // to the sum of need.
        int left[] = copy(need);
        int total = 0;
        for (int i = 0; i < 15; i++) {
            total += need[i];
        }
        int out[] = new int[total];
        int k = 0;
        for (int i = 0; i < hand.length && k < total; i++) {
            if (left[rank(hand[i])] > 0) {
                left[rank(hand[i])]--;
                out[k++] = hand[i];
            }
        }
        return out;
    }

    /* ======================== 武将技 ======================== */

    /* 技能能否使用：0 先机 本局未出过牌；1 稳定大局 随时；2 转危为安 对手剩牌不多于 2 张 */
    static boolean skillUsable(int kind, int seat, boolean acted, int counts[], int landlord) {
        // Kind 0 needs this seat not to have played yet and to hold more than one card. Kind 1 is
        // always usable. Any other kind needs an opponent holding DANGER cards or fewer.
        return kind == 0 ? !acted && counts[seat] > 1 : kind == 1 || opponentAtMost(seat, landlord, counts, DANGER);
    }

    /* 电脑是否使用：可用即用，稳定大局只在下家是剩牌不多的对手时 */
    static boolean aiWantsSkill(int kind, int seat, boolean acted, int counts[], int landlord) {
        if (!skillUsable(kind, seat, acted, counts, landlord)) {
            return false;
        }
        int next = (seat + 1) % 3;
        // Kind 1 blocks only the next seat, so the computer keeps it until that seat is an
        // opponent holding FEW cards or fewer.
        return kind != 1 || (opponents(seat, next, landlord) && counts[next] <= FEW);
    }

    /* 技能效果：先机 弃掉最小的牌；稳定大局 下家下一轮不出；转危为安 对手都停出到本座位再出牌 */
    static void applySkill(int kind, int seat, int landlord, int hands[][], boolean skip[]) {
        if (kind == 0) {
            int h[] = hands[seat];
            // Card codes grow with rank, so the smallest code is a card of the lowest rank.
            int low = 0;
            for (int i = 1; i < h.length; i++) {
                if (h[i] < h[low]) {
                    low = i;
                }
            }
            hands[seat] = remove(h, new int[]{h[low]});
        } else if (kind == 1) {
            skip[(seat + 1) % 3] = true;
        } else {
            for (int o = 0; o < 3; o++) {
                if (opponents(seat, o, landlord)) {
                    skip[o] = true;
                }
            }
        }
    }

    /* ======================== 城池 ======================== */

    /* 一局后的城池规则：units[座位] 为各座位的城池（Hero，最后一座为前线），nations[座位] 为国家；
     * 返回 {统一 1/0, 玩家得到的城数, 玩家失去的城数}，统一在转移之前判断 */
    static int[] applyCities(Vector units[], int nations[], boolean playerWon, int landlord, int winner) {
        int r[] = new int[3];
        if (playerWon) {
            // Unification is judged before any transfer: both opponents must be down to their last
            // city.
            r[0] = units[1].size() == 1 && units[2].size() == 1 ? 1 : 0;
            for (int s = 1; s < 3; s++) {
                // A landlord player takes one city from each farmer; a farmer player takes only
                // from the landlord. A seat's last city is never taken.
                if ((landlord == 0 || s == landlord) && units[s].size() > 1) {
                    moveCity(units[s], units[0], nations[0]);
                    r[1]++;
                }
            }
        } else if (units[0].size() > 1 && winner > 0) {
            moveCity(units[0], units[winner], nations[winner]);
            r[2] = 1;
        }
        return r;
    }

    private static void moveCity(Vector from, Vector to, int nation) {
        // The last element is the front-line city; it is moved and retagged with the receiving
        // seat's nation.
        Hero h = (Hero) from.lastElement();
        from.removeElement(h);
        h.nation = (byte) nation;
        to.addElement(h);
    }

    /* 得城后解锁的下一名武将编号，这一行已全部解锁时 -1 */
    static int unlockWarrior(int offset, int warriorCount, int rowLength) {
        // With offset 8, 2 warriors unlocked and a row of 5, the result is warrior 10; with 5
        // unlocked it is -1.
        return warriorCount < rowLength ? offset + warriorCount : -1;
    }

    /* ======================== 手牌工具 ======================== */

    static int[] copy(int a[]) {
        int b[] = new int[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    static void sort(int a[]) {
        // Insertion sort, ascending and in place.
        for (int i = 1; i < a.length; i++) {
            int v = a[i];
            int j = i - 1;
            for (; j >= 0 && a[j] > v; j--) {
                a[j + 1] = a[j];
            }
            a[j + 1] = v;
        }
    }

    /* 去掉 cards 中的牌 */
    static int[] remove(int hand[], int cards[]) {
        // Drops every hand card equal to any entry of cards, then returns a new array sized to
        // what is left.
        int out[] = new int[hand.length];
        int k = 0;
        for (int i = 0; i < hand.length; i++) {
            boolean found = false;
            for (int j = 0; j < cards.length && !found; j++) {
                found = cards[j] == hand[i];
            }
            if (!found) {
                out[k++] = hand[i];
            }
        }
        int r[] = new int[k];
        System.arraycopy(out, 0, r, 0, k);
        return r;
    }

    static String cardsText(int cards[]) {
        // null (nothing played this round) shows nothing, while the empty PASS array shows the
        // pass text, so the two must stay distinct.
        if (cards == null) {
            return "";
        }
        if (cards.length == 0) {
            return "不出";
        }
        // A copy is sorted so the caller's array, which may be the table or a lastPlay entry,
        // keeps its order.
        int s[] = copy(cards);
        sort(s);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            if (i > 0) {
                b.append(' ');
            }
            b.append(RANK_NAMES[rank(s[i])]);
        }
        return b.toString();
    }

    static int[] counts() {
        int c[] = new int[3];
        for (int i = 0; i < 3; i++) {
            c[i] = hands[i] == null ? 0 : hands[i].length;
        }
        return c;
    }

    /* ======================== 流程 ======================== */

    public static void prepare() {
        bgAnim = ResourceLoader.loadAnim("/zhandou", bgAnim, null);
        battleAnim = ResourceLoader.loadAnim("/zhandoudonghua", battleAnim, null);
        flagAnim = ResourceLoader.loadAnim("/qizi", flagAnim, null);
        Lord.panelAnim = ResourceLoader.loadAnim("/mianban", Lord.panelAnim, null);
    }

    /* 每帧：提示计时、特效、头像、电脑思考与出牌、出完牌后的停顿 */
    public static void begin() {
        int sub = GameCanvas.getSubState();
        if (msgTimer > 0) {
            msgTimer--;
        }
        // Effects played without looping stop once their sequence finishes.
        if (fxPlaying && battleAnim != null && battleAnim.advance(false)) {
            fxPlaying = false;
        }
        // The two computer portraits update in every sub-state except 8.
        if (sub != 8 && GameCanvas.players != null) {
            for (int i = 1; i < 3; i++) {
                if (GameCanvas.players[i] != null) {
                    GameCanvas.players[i].update();
                }
            }
        }
        // The game logic below runs only while cards are being played (sub-state 2, third state 1)
        // and after hands are dealt.
        if (sub != 2 || GameCanvas.getThirdState() != 1 || hands[0] == null) {
            return;
        }
        // During the pause after a hand empties nothing else runs; when the pause reaches zero the
        // hand is scored.
        if (endTimer > 0) {
            if (--endTimer == 0) {
                finishHand();
            }
            return;
        }
        // The computer waits during the second tutorial tip, on the player's turn, and before a
        // leader is set (turn -1).
        if (tutPhase == 2 || turn <= 0) {
            return;
        }
        // think is reset by nextSeat and useSkill, so each computer move comes THINK frames after
        // the last change.
        if (++think >= THINK) {
            computerTurn();
        }
    }

    /* 状态转换：结果倒计时结束后进入统计 */
    public static void end() {
        if (GameCanvas.getSubState() == 8 && GameCanvas.getThirdState() == 4) {
            statsTimer = 0;
            GameCanvas.setSubState((byte) 3);
        }
    }

    /* 新的一局：洗牌、发牌，清除桌面、分数、技能 */
    public static void start() {
        ResourceLoader.firstTurn = !ResourceLoader.firstTurn;
        int deck[] = new int[54];
        for (int i = 0; i < 54; i++) {
            deck[i] = i;
        }
        // Shuffles from the top down, swapping each position with a random one at or below it.
        // Codes at positions 0-50 are then dealt 17 per seat, and positions 51-53 become the
        // bottom.
        for (int i = 53; i > 0; i--) {
            int j = ResourceLoader.random() % (i + 1);
            int t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
        }
        for (int s = 0; s < 3; s++) {
            hands[s] = new int[17];
            System.arraycopy(deck, s * 17, hands[s], 0, 17);
        }
        bottom = new int[3];
        System.arraycopy(deck, 51, bottom, 0, 3);
        table = null;
        msg = null;
        // turn -1 keeps begin from running computer turns until finishTurn sets a leader.
        winner = turn = stage = step = tableSeat = -1;
        passes = msgTimer = endTimer = 0;
        multiplier = 1;
        revealed = fxPlaying = false;
        tutPhase = 3;
        for (int s = 0; s < 3; s++) {
            lastPlay[s] = null;
            skip[s] = false;
            points[s] = 0;
            Lord p = GameCanvas.players == null ? null : GameCanvas.players[s];
            if (p != null) {
                p.acted = false;
                // Each player starts unplayed, and every warrior's skill becomes usable again.
                for (int i = 0; i < p.team.length; i++) {
                    if (p.team[i] != null) {
                        p.team[i].used = false;
                    }
                }
            }
        }
        clearRaised();
    }

    /* 叫分最高的为地主（相同取靠前的），底分为其叫分（都为 0 时 10），地主拿底牌；故事模式存档 */
    public static void setup(Lord players[]) {
        int ranks[] = new int[3];
        for (int i = 0; i < 3; i++) {
            ranks[i] = players[i].callScore;
        }
        landlord = chooseLandlord(ranks);
        base = baseScore(ranks);
        // The landlord's hand grows to 20 by appending the bottom cards; it stays unsorted until
        // finishTurn.
        int h[] = new int[hands[landlord].length + bottom.length];
        System.arraycopy(hands[landlord], 0, h, 0, hands[landlord].length);
        System.arraycopy(bottom, 0, h, hands[landlord].length, bottom.length);
        hands[landlord] = h;
        if (!GameCanvas.tutorialMode) {
            SaveData.save(1);
        }
    }

    /* 教学：固定发牌，玩家为地主，手握大牌 */
    public static void startTutorial() {
        // By rank() this hand is a 3-7 straight, a pair of Q, three K, four A, four 2s and both
        // jokers: 20 cards.
        int mine[] = {0, 4, 8, 12, 16, 36, 37, 40, 41, 42, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53};
        hands[0] = mine;
        hands[1] = new int[17];
        hands[2] = new int[17];
        int k = 0;
        // The other 34 codes from 0-51 alternate between the computer seats, even k to seat 1 and
        // odd k to seat 2, at index k/2, giving 17 each.
        for (int card = 0; card < 52; card++) {
            boolean taken = false;
            for (int i = 0; i < mine.length; i++) {
                taken |= mine[i] == card;
            }
            if (!taken) {
                hands[1 + (k & 1)][k >> 1] = card;
                k++;
            }
        }
        // The bottom shown on the call screen is three of the player's own cards.
        bottom = new int[]{44, 52, 53};
        landlord = 0;
        base = 10;
        multiplier = 1;
    }

    /* 理牌，地主先出 */
    public static void finishTurn() {
        // Sorting matters: cardsFor then picks the lowest codes, and raised indexes follow the
        // drawn order.
        for (int s = 0; s < 3; s++) {
            sort(hands[s]);
        }
        turn = landlord;
        tableSeat = landlord;
        table = null;
        passes = 0;
        think = 0;
        cursor = 0;
        callTimer = 0;
        // Tutorial play starts in phase 0 with the first tip; otherwise phase 3 means no tips.
        tutPhase = GameCanvas.tutorialMode ? 0 : 3;
        clearRaised();
    }

    /* 子状态 2：第三状态 0 显示叫分与地主，1 出牌 */
    public static void playAnim() {
        if (GameCanvas.getThirdState() == 0) {
            // The call screen ends after 30 frames, or on a key press after the first two frames.
            if (++callTimer > 30 || (callTimer > 2 && GameCanvas.anyKeyPressed())) {
                GameCanvas.setThirdState((byte) 1);
            }
            return;
        }
        if (endTimer > 0) {
            return;
        }
        // The confirm button animates only while a tutorial tip is shown.
        if ((tutPhase == 0 && turn == 0 || tutPhase == 2) && Panel.confirmBtn != null) {
            Panel.confirmBtn.advance(true);
        }
        if (tutPhase == 0 && turn == 0) {
            // A missing tip panel counts as finished, so the phase still moves on.
            if (GameCanvas.warriorPanelA == null || GameCanvas.warriorPanelA.advance(false, null)) {
                tutPhase = 1;
            }
            return;
        }
        if (tutPhase == 2) {
            if (GameCanvas.warriorPanelB == null || GameCanvas.warriorPanelB.advance(false, null)) {
                tutPhase = 3;
            }
            return;
        }
        playerKeys();
    }

    /* 玩家按键 */
    private static void playerKeys() {
        int n = hands[0].length;
        // Clamped because the hand may have shrunk since the last frame; with an empty hand, min
        // gives -1 and max makes it 0.
        cursor = Math.max(0, Math.min(cursor, n - 1));
        if (GameCanvas.isPressed(65536)) {
            /*声音项按当前开关显示*/
            GameCanvas.settingsIdx[1] = GameCanvas.musicOn ? 5 : 6;
            GameCanvas.scrollAnim.setAnim(GameCanvas.settingsIdx[GameCanvas.settingsCursor], true);
            GameCanvas.setSubState((byte) 7);
            return;
        }
        // Cursor moves and raising or lowering work on any turn; the actions below only work on
        // the player's turn.
        if (n > 0 && GameCanvas.isPressed(4 | 256)) {
            cursor = (cursor + n - 1) % n;
        } else if (n > 0 && GameCanvas.isPressed(8 | 1024)) {
            cursor = (cursor + 1) % n;
        } else if (n > 0 && GameCanvas.isPressed(1 | 64)) {
            raised[cursor] = true;
        } else if (n > 0 && GameCanvas.isPressed(2 | 4096)) {
            raised[cursor] = false;
        }
        if (turn != 0) {
            return;
        }
        if (GameCanvas.isPressed(512 | 262144)) {
            // Raised cards are gathered in hand order into a new array, which becomes the play and
            // the new table.
            int k = 0;
            for (int i = 0; i < n; i++) {
                k += raised[i] ? 1 : 0;
            }
            int play[] = new int[k];
            k = 0;
            for (int i = 0; i < n; i++) {
                if (raised[i]) {
                    play[k++] = hands[0][i];
                }
            }
            if (k == 0) {
                say("请先用上键选牌", 15);
            } else if (beats(play, table)) {
                playCards(0, play);
            } else {
                say("出牌不符合规则", 15);
            }
        } else if (GameCanvas.isPressed(16)) {
            // Passing is refused when the table is empty, because the leader must play.
            if (table == null) {
                say("首家必须出牌", 15);
            } else {
                pass(0);
            }
        } else if (GameCanvas.isPressed(131072)) {
            // Uses the first unused warrior whose skill is usable; one press fires at most one
            // skill.
            Lord p = GameCanvas.players[0];
            for (int i = 0; i < p.team.length; i++) {
                Warrior w = p.team[i];
                if (w != null && !w.used && skillUsable(Warrior.SKILLS[w.id], 0, p.acted, counts(), landlord)) {
                    useSkill(0, w);
                    return;
                }
            }
            say("没有可用的武将技", 15);
        }
    }

    /* 电脑座位：先看武将技，再出牌或不出 */
    private static void computerTurn() {
        int seat = turn;
        Lord p = GameCanvas.players[seat];
        // A skill ends this call without a play. turn stays on this seat, so after the skill
        // display it decides again, with that warrior now marked used.
        for (int i = 0; i < p.team.length; i++) {
            Warrior w = p.team[i];
            if (w != null && !w.used && aiWantsSkill(Warrior.SKILLS[w.id], seat, p.acted, counts(), landlord)) {
                useSkill(seat, w);
                return;
            }
        }
        int play[] = aiChoose(hands[seat], table, tableSeat, seat, landlord, counts());
        if (play == null) {
            pass(seat);
        } else {
            playCards(seat, play);
        }
    }

    private static void useSkill(int seat, Warrior w) {
        w.used = true;
        applySkill(Warrior.SKILLS[w.id], seat, landlord, hands, skip);
        if (seat == 0) {
            // The discard skill can shrink the player's hand, so raised positions would no longer
            // match.
            clearRaised();
        }
        fxSeat = seat;
        fxWarrior = w.id;
        fxTimer = 0;
        think = 0;
        effect(2);
        // Sub-state 4 shows the skill; endRound returns to sub-state 2 after 15 frames.
        GameCanvas.setSubState((byte) 4);
    }

    private static void playCards(int seat, int cards[]) {
        // A play on an empty table starts a new round, so the previous plays of every seat stop
        // being shown.
        if (table == null) {
            for (int s = 0; s < 3; s++) {
                lastPlay[s] = null;
            }
        }
        hands[seat] = remove(hands[seat], cards);
        lastPlay[seat] = cards;
        table = cards;
        tableSeat = seat;
        passes = 0;
        GameCanvas.players[seat].acted = true;
        // Only bombs and rockets change the multiplier; that change triggers effect sequence 0 or
        // 1 and a message.
        int old = multiplier;
        multiplier = doubled(multiplier, cards);
        if (multiplier != old) {
            int kind = classify(cards)[0];
            effect(kind == ROCKET ? 1 : 0);
            say(new StringBuffer().append(KIND_NAMES[kind]).append("！倍数 x").append(multiplier).toString(), 15);
        }
        if (seat == 0) {
            clearRaised();
            if (tutPhase == 1) {
                tutPhase = 2;
            }
        }
        // Returning here skips nextSeat, so turn stays on the winner while endTimer's 15 frames
        // run before finishHand.
        if (hands[seat].length == 0) {
            winner = seat;
            endTimer = 15;
            effect(playerSideWon() ? 3 : 4);
            say(new StringBuffer().append(name(seat)).append(" 出完了！").toString(), 15);
            return;
        }
        nextSeat();
    }

    private static void pass(int seat) {
        // PASS (the empty array) marks a pass, unlike null, which means the seat has not played
        // this round.
        lastPlay[seat] = PASS;
        passes++;
        nextSeat();
    }

    /* 轮到下一座位；两家连续不出则出牌者自由出牌；被技能牵制的座位自动不出 */
    private static void nextSeat() {
        // The turn moves on first; then two passes in a row clear the table, so the seat that
        // played last leads freely. A seat flagged in skip loses its flag: if it would lead, it
        // still plays; otherwise it passes automatically. Example: seat 0 plays and seat 1 is
        // flagged, so seat 1 passes (passes 1) and the turn stops at seat 2. guard stops the loop
        // after six moves.
        for (int guard = 0; guard < 6; guard++) {
            turn = (turn + 1) % 3;
            if (passes >= 2) {
                table = null;
                passes = 0;
            }
            if (!skip[turn]) {
                break;
            }
            skip[turn] = false;
            if (table == null) {
                break;
            }
            lastPlay[turn] = PASS;
            passes++;
            say(new StringBuffer().append(name(turn)).append(" 被牵制，不能出牌").toString(), 12);
        }
        think = 0;
    }

    static boolean playerSideWon() {
        // True when the player's side won. With landlord 1 and winner 2 this is false == false, a
        // farmer win the player shares.
        return (winner == landlord) == (landlord == 0);
    }

    /* 一局结束：结果、分数，进入结果倒计时 */
    private static void finishHand() {
        // stage 0 marks a player-side win, which later drives the stats text and the city rules.
        stage = playerSideWon() ? 0 : 1;
        step = -1;
        Lord.countdown = 20;
        points = score(landlord, winner, base, multiplier);
        revealed = true;
        if (battleAnim == null) {
            battleAnim = ResourceLoader.loadAnim("/zhandoudonghua", battleAnim, null);
        }
        for (int i = 1; i < 3; i++) {
            Lord p = GameCanvas.players[i];
            if (p.portrait != null) {
                // Sequence 1 for seats on the winning side, 2 for the others.
                p.portrait.setAnim((i == landlord) == (winner == landlord) ? 1 : 2, true);
            }
        }
        GameCanvas.setSubState((byte) 8);
        GameCanvas.setThirdState((byte) 0);
    }

    /* 子状态 4：展示武将技后回到出牌 */
    public static void endRound() {
        if (++fxTimer >= 15) {
            GameCanvas.setSubState((byte) 2);
        }
    }

    /* 子状态 3：统计，之后按键执行故事规则并离开 */
    public static void endStep() {
        // Keys count only after ten frames of the stats screen.
        if (++statsTimer <= 10 || !GameCanvas.anyKeyPressed()) {
            return;
        }
        if (GameCanvas.tutorialMode) {
            SaveData.finishTutorial();
            GameCanvas.setMainState((byte) 4);
            return;
        }
        Lord pl[] = GameCanvas.players;
        Vector units[] = new Vector[3];
        int nations[] = new int[3];
        for (int i = 0; i < 3; i++) {
            units[i] = pl[i].units;
            nations[i] = pl[i].country;
        }
        // stage 0 is passed as the player having won.
        int r[] = applyCities(units, nations, stage == 0, landlord, winner);
        if (r[1] > 0 || r[2] > 0) {
            Lord.resetArmies = true;
        }
        int c = pl[0].country;
        // A warrior unlocks only when a city was gained.
        GameCanvas.pickIndex[0] = r[1] > 0
                ? unlockWarrior(GameConstants.NATION_OFFSET[c], pl[0].warriorCount, GameConstants.NATION_WARRIORS[c].length)
                : -1;
        GameCanvas.pickIndex[1] = -1;
        // Unification saves and goes to main state 8; otherwise a save is requested and play
        // returns to main state 4.
        if (r[0] == 1) {
            SaveData.save(3);
            GameCanvas.setMainState((byte) 8);
        } else {
            SaveData.requestSave(2);
            GameCanvas.setMainState((byte) 4);
        }
    }

    /* ======================== 绘制 ======================== */

    /* 统计画面（子状态 1、6 时只画背景） */
    public static void drawAnims(Graphics g) {
        drawBg(g);
        if (GameCanvas.getSubState() != 3) {
            return;
        }
        if (statsAnim != null) {
            // Frame 0 and then frames 1-3 are layered at the screen centre.
            statsAnim.paintFrame(g, 120, 160, 0);
            for (int i = 1; i <= 3; i++) {
                statsAnim.paintFrame(g, 120, 160, i);
            }
        }
        text(g, stage == 0 ? "胜利！" : "失败", 120, 66, Graphics.HCENTER | Graphics.TOP, stage == 0 ? 0xffff00 : 0xff6060);
        text(g, new StringBuffer().append("底分 ").append(base).append("  倍数 x").append(multiplier).toString(),
                120, 88, Graphics.HCENTER | Graphics.TOP, 0xffffff);
        for (int i = 0; i < 3; i++) {
            int y = 112 + i * 40;
            StringBuffer b = new StringBuffer().append(name(i));
            if (i == landlord) {
                b.append("(地主)");
            }
            text(g, b.toString(), 28, y, Graphics.TOP | Graphics.LEFT, 0xffffff);
            // The number is drawn as an absolute value, with style 1 or 2 showing its sign.
            GameCanvas.drawNumber(Math.abs(points[i]), 130, y + 2, points[i] >= 0 ? 1 : 2, 0);
            text(g, (points[i] >= 0 ? "+" : "") + points[i], 212, y, Graphics.TOP | Graphics.RIGHT,
                    points[i] >= 0 ? 0x80ff80 : 0xff8080);
        }
        // Blinks: frameCounter/4 switches between even and odd every four frames.
        if (statsTimer > 10 && (GameCanvas.frameCounter / 4) % 2 == 0) {
            text(g, "按任意键继续", 120, 252, Graphics.HCENTER | Graphics.TOP, 0xffffff);
        }
    }

    /* 子状态 2：牌桌、各座位、手牌、提示 */
    public static void drawMap(Graphics g) {
        drawBg(g);
        Lord pl[] = GameCanvas.players;
        if (hands[0] == null || pl == null) {
            return;
        }
        if (GameCanvas.getThirdState() == 0 && GameCanvas.getSubState() == 2) {
            drawCalls(g);
            return;
        }
        int fh = GameConstants.FONT.getHeight();
        for (int s = 1; s < 3; s++) {
            pl[s].draw(g);
            // Each seat's card area depends on its country; the turn highlight is a double
            // rectangle around that area.
            int x = GameConstants.CARD_POS[pl[s].country][1];
            int y = GameConstants.CARD_POS[pl[s].country][2];
            if (turn == s && endTimer == 0) {
                g.setColor(0xffff00);
                g.drawRect(x - 2, y - 2, 63, 93);
                g.drawRect(x - 1, y - 1, 61, 91);
            }
            if (lastPlay[s] != null) {
                // The play bubble stays at x below 60, moves left by 20 above 150, and by 10 in
                // between.
                int bx = x < 60 ? x : x > 150 ? x - 20 : x - 10;
                if (Lord.panelAnim != null) {
                    Lord.panelAnim.paintFrame(g, bx, y + 92, 2);
                }
                wrap(g, cardsText(lastPlay[s]), bx + 40, y + 94, 96, 0xffffff);
            }
        }
        /*底分、倍数、武将技*/
        text(g, new StringBuffer().append("底分 ").append(base).toString(), 2, 2, Graphics.TOP | Graphics.LEFT, 0xffffff);
        text(g, new StringBuffer().append("倍数 x").append(multiplier).toString(), 2, 2 + fh, Graphics.TOP | Graphics.LEFT, 0xffffff);
        Warrior team[] = pl[0].team;
        for (int i = 0; i < team.length; i++) {
            if (team[i] != null) {
                text(g, new StringBuffer().append(Warrior.NAMES[team[i].id]).append(' ')
                        .append(Warrior.SKILL_NAMES[Warrior.SKILLS[team[i].id]]).toString(),
                        238, 2 + i * fh, Graphics.TOP | Graphics.RIGHT, team[i].used ? 0x808080 : 0x80ff80);
            }
        }
        /*玩家的状态行与出牌*/
        StringBuffer b = new StringBuffer().append("你").append(landlord == 0 ? "(地主) " : "(农民) ")
                .append(hands[0].length).append("张");
        if (endTimer == 0) {
            if (turn == 0) {
                b.append(table == null ? " 请出牌" : " 请出牌/0不出");
            } else if (turn > 0) {
                b.append(' ').append(name(turn)).append("思考中");
            }
        }
        text(g, b.toString(), 120, 188, Graphics.HCENTER | Graphics.TOP, turn == 0 ? 0xffff00 : 0xffffff);
        if (lastPlay[0] != null) {
            text(g, cardsText(lastPlay[0]), 120, 188 + fh, Graphics.HCENTER | Graphics.TOP, 0xffffff);
        }
        drawHand(g);
        /*软键*/
        GameCanvas.drawSoftKeys(g, 6, 7);
        text(g, "菜单", 2, 319, Graphics.BOTTOM | Graphics.LEFT, 0xffffff);
        text(g, "武将技", 238, 319, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff);
        if (fxPlaying && battleAnim != null) {
            battleAnim.drawAt(g, 120, 130);
        }
        if (msgTimer > 0 && msg != null) {
            box(g, msg, 120, 128);
        }
        /*教学提示*/
        Panel tip = tutPhase == 0 && turn == 0 ? GameCanvas.warriorPanelA : tutPhase == 2 ? GameCanvas.warriorPanelB : null;
        if (tip != null && endTimer == 0) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0x202020);
            g.fillRect(0, 232, 240, 88);
            tip.drawPanel(g, false);
            if (Panel.confirmBtn != null) {
                Panel.confirmBtn.drawAt(g, 225, 305);
            }
        }
    }

    /* 叫分与地主 */
    private static void drawCalls(Graphics g) {
        Lord pl[] = GameCanvas.players;
        Panel calls = GameCanvas.callScorePanel;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x202020);
        g.fillRect(8, 40, 224, 230);
        text(g, "叫  分", 120, 46, Graphics.HCENTER | Graphics.TOP, 0xffff00);
        for (int s = 0; s < 3; s++) {
            int y = 72 + s * 52;
            StringBuffer b = new StringBuffer().append(name(s)).append(s == 0 ? "(你)：" : "：")
                    .append(pl[s].callScore == 0 ? "不押城" : new StringBuffer().append("叫 ").append(pl[s].callScore).append(" 分").toString());
            text(g, b.toString(), 16, y, Graphics.TOP | Graphics.LEFT, s == landlord ? 0xffff00 : 0xffffff);
            if (calls != null && calls.speakers != null) {
                for (int j = 0; j < calls.speakers.length; j++) {
                    // Finds the speaker frame that matches this seat's country.
                    if (calls.speakers[j] == pl[s].country) {
                        calls.drawFrame(g, j, 16, y + 18, 16);
                        break;
                    }
                }
            }
        }
        text(g, new StringBuffer().append("地主：").append(name(landlord)).append("  底分 ").append(base).toString(),
                120, 230, Graphics.HCENTER | Graphics.TOP, 0xffff00);
        text(g, new StringBuffer().append("底牌：").append(cardsText(bottom)).toString(),
                120, 248, Graphics.HCENTER | Graphics.TOP, 0xffffff);
        if ((GameCanvas.frameCounter / 4) % 2 == 0) {
            text(g, "按任意键开始", 120, 290, Graphics.HCENTER | Graphics.TOP, 0xffffff);
        }
    }

    /* 玩家手牌：超过 10 张分两行，抬起的牌高 10 像素，光标框出 */
    private static void drawHand(Graphics g) {
        int h[] = hands[0];
        int n = h.length;
        cursor = Math.max(0, Math.min(cursor, n - 1));
        for (int i = 0; i < n; i++) {
            // More than 10 cards split into a top row of 10 and a lower row for the rest; 10 or
            // fewer use only the lower row.
            int row = n > 10 && i >= 10 ? 1 : 0;
            int inRow = n <= 10 ? n : row == 0 ? 10 : n - 10;
            int col = row == 0 ? i : i - 10;
            // gap is capped at 24 and shrinks so the row fits. For 17 cards, the top row of 10
            // gets gap 23 (212/9), width 231, starting at x 4; the lower row of 7 gets gap 24,
            // width 168, starting at 36.
            int gap = inRow > 1 ? Math.min(24, 212 / (inRow - 1)) : 0;
            int x = (240 - (24 + gap * (inRow - 1))) / 2 + col * gap;
            int y = (n > 10 && row == 0 ? 230 : 266) - (raised[i] ? 10 : 0);
            g.setClip(0, 0, 240, 320);
            if (Intro.cardAnim != null) {
                Intro.cardAnim.paintFrame(g, x, y, 0);
            }
            g.setColor(0x000000);
            g.drawRect(x, y, 23, 33);
            int r = rank(h[i]);
            // Jokers show the first character of their name, with a second line below it.
            if (r >= 13) {
                text(g, RANK_NAMES[r].substring(0, 1), x + 2, y + 1, Graphics.TOP | Graphics.LEFT, 0xff4040);
                text(g, "王", x + 2, y + 17, Graphics.TOP | Graphics.LEFT, 0xff4040);
            } else {
                text(g, RANK_NAMES[r], x + 2, y + 1, Graphics.TOP | Graphics.LEFT, 0xffffff);
            }
            if (i == cursor) {
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffff00);
                g.drawRect(x - 1, y - 1, 25, 35);
                g.drawRect(x - 2, y - 2, 27, 37);
            }
        }
    }

    /* 子状态 4：武将技展示 */
    public static void drawFx(Graphics g) {
        drawMap(g);
        g.setClip(0, 0, 240, 320);
        g.setColor(0x202020);
        g.fillRect(20, 100, 200, 84);
        g.setColor(0xffff00);
        g.drawRect(20, 100, 199, 83);
        if (battleAnim != null) {
            battleAnim.drawAt(g, 120, 142);
        }
        int kind = Warrior.SKILLS[fxWarrior];
        text(g, new StringBuffer().append(name(fxSeat)).append(" · ").append(Warrior.NAMES[fxWarrior]).toString(),
                120, 106, Graphics.HCENTER | Graphics.TOP, 0xffffff);
        text(g, new StringBuffer().append("发动【").append(Warrior.SKILL_NAMES[kind]).append("】").toString(),
                120, 126, Graphics.HCENTER | Graphics.TOP, 0xffff00);
        text(g, SKILL_DESC[kind], 120, 150, Graphics.HCENTER | Graphics.TOP, 0xffffff);
    }

    public static void drawBg(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x105020);
        g.fillRect(0, 0, 240, 320);
        if (bgAnim != null) {
            bgAnim.paintFrame(g, 120, 160, 0);
        }
    }

    /* 一个电脑座位的文字：名字、剩牌数、地主标记；结束后亮出手牌（Lord.draw 调用） */
    static void drawSeat(Graphics g, Lord p, int x, int y) {
        int fh = GameConstants.FONT.getHeight();
        text(g, GameConstants.LORD_NAMES[p.country], x + 30, y + 60, Graphics.HCENTER | Graphics.TOP, 0xffffff);
        int n = hands[p.seat] == null ? 0 : hands[p.seat].length;
        text(g, new StringBuffer().append("剩").append(n).append("张").toString(), x + 30, y + 60 + fh,
                Graphics.HCENTER | Graphics.TOP, n <= DANGER ? 0xff6060 : 0xffffff);
        // The landlord mark appears only once hands are dealt.
        if (p.seat == landlord && hands[0] != null) {
            if (Intro.cardAnim != null) {
                Intro.cardAnim.paintFrame(g, x + 42, y + 2, 3);
            }
            text(g, "地", x + 44, y + 2, Graphics.TOP | Graphics.LEFT, 0xffff00);
        }
        // After scoring, each computer hand is listed in the middle of the screen, one row per
        // seat.
        if (revealed) {
            wrap(g, new StringBuffer().append(GameConstants.LORD_NAMES[p.country]).append("：")
                    .append(n == 0 ? "出完" : cardsText(hands[p.seat])).toString(), 120, 150 + p.seat * 50, 232, 0xffffff);
        }
    }

    /* ======================== 文字 ======================== */

    static String name(int seat) {
        Lord p = GameCanvas.players == null ? null : GameCanvas.players[seat];
        return p == null ? "" : GameConstants.LORD_NAMES[p.country];
    }

    static void say(String s, int ticks) {
        // msgTimer counts down in begin, and the message shows while it is above zero.
        msg = s;
        msgTimer = ticks;
    }

    static void clearRaised() {
        for (int i = 0; i < raised.length; i++) {
            raised[i] = false;
        }
    }

    /* 播放特效序列：0 炸弹 1 火箭 2 技能 3 胜 4 负 */
    static void effect(int seq) {
        if (battleAnim != null) {
            battleAnim.setAnim(seq, true);
            fxPlaying = true;
        }
    }

    /* 带黑边的文字 */
    static void text(Graphics g, String s, int x, int y, int anchor, int color) {
        g.setClip(0, 0, 240, 320);
        g.setFont(GameConstants.FONT);
        // Four black copies offset by one pixel form the outline under the coloured text.
        g.setColor(0);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /* 有底框的居中提示 */
    static void box(Graphics g, String s, int x, int y) {
        Font f = GameConstants.FONT;
        // Adds 12 pixels of padding, 6 on each side.
        int w = f.stringWidth(s) + 12;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x202020);
        g.fillRect(x - w / 2, y - 2, w, f.getHeight() + 4);
        g.setColor(0xffff00);
        g.drawRect(x - w / 2, y - 2, w - 1, f.getHeight() + 3);
        text(g, s, x, y, Graphics.HCENTER | Graphics.TOP, 0xffff00);
    }

    /* 按空格折行、以 cx 居中，宽不超过 w */
    static int wrap(Graphics g, String s, int cx, int y, int w, int color) {
        Font f = GameConstants.FONT;
        int rows = 0;
        int start = 0;
        while (start < s.length()) {
            int end = s.length();
            // Greedy wrap: while the slice is too wide, cut back to the last space. A slice with
            // no usable space is drawn as it is, even if too wide.
            while (f.stringWidth(s.substring(start, end)) > w) {
                int sp = s.lastIndexOf(' ', end - 1);
                if (sp <= start) {
                    break;
                }
                end = sp;
            }
            text(g, s.substring(start, end), cx, y + rows * f.getHeight(), Graphics.HCENTER | Graphics.TOP, color);
            rows++;
            // end+1 skips the space at the break; after the last slice it passes the string's end
            // and the loop stops, returning the number of rows drawn.
            start = end + 1;
        }
        return rows;
    }
}
