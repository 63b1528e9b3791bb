import javax.microedition.lcdui.Font;

/**
 * 游戏常量：字体、统帅、武将、城池与布局表
 */
public interface GameConstants {

    /*系统字体*/
    Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /*一个汉字的宽度*/
    int CHAR_WIDTH = FONT.charWidth('国');
    /*统帅名字，按国家 0 蜀 1 魏 2 吴*/
    String LORD_NAMES[] = {"刘备", "曹操", "孙权"};
    /*统帅选择画面上的标记位置：右键依次向右*/
    int LORD_POS[][] = {{190, 150}, {120, 110}, {50, 150}};
    /*SEAT_NATIONS[统帅][座位] = 该座位的国家，座位0为玩家*/
    byte SEAT_NATIONS[][] = {{0, 1, 2}, {1, 2, 0}, {2, 0, 1}};
    /*各国武将编号*/
    int NATION_WARRIORS[][] = {{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9, 10}, {11, 12, 13, 14}};
    /*各国武将编号起点*/
    int NATION_OFFSET[] = {0, 5, 11};
    /*各国初始的两名武将*/
    int START_WARRIORS[][] = {{0, 1}, {5, 6}, {11, 12}};
    /*对话文件：[0][1][2] 战前对话，[3] 开场对话*/
    String DIALOG_FILES[][] = {
        {"/liubei_a.bin", "/liubei_b.bin", "/liubei_b.bin", "/liubei_start.bin"},
        {"/caocao_a.bin", "/caocao_b.bin", "/caocao_b.bin", "/caocao_start.bin"},
        {"/sunquan_a.bin", "/sunquan_b.bin", "/sunquan_b.bin", "/sunquan_start.bin"}};
    /*各国头像动画*/
    String PORTRAIT_FILES[] = {"/liubei", "/caocao", "/sunquan"};
    /*按国家：[0] 叫分行 x，[1][2] 牌桌座位 x y，[3] 叫分行 y*/
    int CARD_POS[][] = {{100, 4, 60, 40}, {100, 176, 60, 100}, {100, 90, 4, 160}};
    /*结果横幅：STAGE_TABLE[胜负][步] = lordSkill.bin 第3页的行*/
    int STAGE_TABLE[][] = {{0, 1, 2, 3, 4, 5}, {6, 7, 8, 9, 10, 11}};
    /*城池：国家、叫分、名字字形、地图帧、common.bin 帧、标签*/
    int HERO_TABLE[][] = {
        {0, 20, 0, 1, 0, 9},
        {0, 30, 1, 2, 1, 10},
        {0, 40, 2, 3, 2, 11},
        {1, 30, 3, 4, 3, 12},
        {1, 0, 4, 5, 4, 13},
        {1, 40, 5, 6, 5, 14},
        {2, 40, 6, 7, 6, 15},
        {2, 20, 7, 8, 7, 16},
        {2, 0, 8, 9, 8, 17}};
}
