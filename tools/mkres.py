#!/usr/bin/env python3
# Generates the placeholder resources in src/main/resources: images, /anim.bin, panel *.bin files
# and music. Art is blank (one flat-colour PNG per image); music is minimal MIDI.
import colorsys, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def B(w, h, dx, dy, x=0, y=0):
    return (x, y, w, h, dx, dy)


def C(w, h, x=0, y=0, ox=0, oy=0):
    return B(w, h, -(w // 2) + ox, -(h // 2) + oy, x, y)


FULL = B(240, 320, -120, -160)
CITIES = [(60, 70), (40, 120), (80, 110), (150, 60), (190, 90), (170, 130), (160, 200), (200, 170), (120, 180)]


def one(frame, ticks=1):
    return [(frame, ticks)]


def rec(n, frames, seqs=()):
    return (n, frames, list(seqs))


def portrait():
    return rec(3, {i: [B(50, 60, 0, 0, 50 * i)] for i in range(3)},
               [[(0, 6), (0, 6)], one(1, 4), one(2, 4)])


def settings(k):
    row = {4: 0, 5: 1, 6: 1, 8: 2, 9: 3}[k]
    return [B(180, 120, 0, 0), B(170, 20, 5, 10 + 28 * row)]


def menu_bar(top):
    return [FULL, B(120, 24, -60, top)]


ANIMS = [
    ('/shengyin', rec(2, {0: [FULL], 1: [C(120, 40)]})),
    ('/load', rec(4, {i: [B(8, 8, dx, dy)] for i, (dx, dy) in enumerate([(-12, -12), (4, -12), (4, 4), (-12, 4)])},
                  [[(i, 2) for i in range(4)]])),
    ('/juanzhou1', rec(20, dict([(i, [B(220, h, -110, -h)]) for i, h in enumerate((20, 40, 60, 80))]
                                + [(k, settings(k)) for k in (4, 5, 6, 8, 9)]
                                + [(10, [C(60, 18)]), (19, [C(200, 60)])]),
                       [[(i, 2) for i in range(4)]] + [one(k if k in (4, 5, 6, 8, 9) else 4) for k in range(1, 10)])),
    ('/kuang', rec(54, {6: [B(40, 20, 0, -20)], 7: [B(40, 20, -40, -20)], 8: [B(16, 10, -8, -10)], 10: [C(24, 16)],
                        41: [C(230, 200)], 42: [C(240, 20)], 43: [C(240, 30)], 44: [C(40, 20)],
                        45: [C(80, 20)], 46: [C(80, 20)], 47: [B(220, 240, -110, -100)], 53: [C(200, 60)]},
                   [[(10, 3), (0, 3)]])),
    ('/shuzi', rec(33, {i: [B(8, 12, 0, 0, 8 * i)] for i in range(33)})),
    ('/fengmian', rec(17, dict([(0, [FULL])] + [(f, menu_bar(-100 + 28 * (f - 1))) for f in range(1, 9)]
                               + [(f, menu_bar((-32, 8)[(f - 9) % 2])) for f in range(9, 13)]
                               + [(f, [FULL]) for f in range(13, 17)]),
                      [one(k + 1) for k in range(8)] + [one(9), one(9), one(10), one(11), one(12),
                                                        [(f, 5) for f in range(13, 17)]])),
    ('/xuanzenandu', rec(13, dict([(0, [FULL])] + [(f, [B(100, 140, (-100, -50, 0)[(f - 1) // 2], -70, 100 * ((f - 1) % 2))])
                                                   for f in range(1, 7)] + [(f, [C(30, 30)]) for f in (10, 11, 12)]),
                         [[(1 + 2 * (s // 2), 4), (2 + 2 * (s // 2), 4)] for s in range(6)])),
    ('/dituxiangsu', rec(46, dict([(0, [FULL])] + [(i + 1, [B(2, 2, x - 120, y - 160)]) for i, (x, y) in enumerate(CITIES)]
                                  + [(f, [C(12, 12)]) for f in (34, 35, 36)]
                                  + [(38, [B(220, 200, 0, 0)]), (39, [B(120, 20, -60, -20)])]
                                  + [(f, [B(20, 20, 0, 0)]) for f in (40, 41, 42)]
                                  + [(f, [B(20, 16, 0, 0)]) for f in (43, 44, 45)]))),
    ('/duihua', rec(1, {0: [B(240, 100, -120, -100)]})),
    ('/ziti', rec(36, {i: [B(12, 12, 0, 0, 12 * (i % 18), 12 * (i // 18))] for i in range(36)})),
    ('/wujiangxuanze', rec(47, {0: [C(10, 10)], 45: [C(110, 20)], 46: [B(200, 140, -100, 0)]}, [[(0, 3), (1, 3)]])),
    ('/jiaoxue', rec(3, {i: [C(60, 80, 60 * i, 0, 10 * (i - 1))] for i in range(3)})),
    ('/pianweidonghua', rec(4, {i: [B(240, 150, 0, 0)] for i in range(4)}, [[(i, 4) for i in range(4)]])),
    ('/shenglitongji', rec(4, dict([(0, [C(200, 200)])] + [(i + 1, [C(180, 24, 0, 0, 0, dy)]) for i, dy in enumerate((-40, 0, 40))]),
                           [one(0)])),
    ('/liubei', portrait()),
    ('/caocao', portrait()),
    ('/sunquan', portrait()),
    ('/zhandou', rec(1, {0: [FULL]})),
    ('/zhandoudonghua', rec(6, {i: [C(100, 60)] for i in range(6)},
                            [[(f, 2) for f in s] for s in ((0, 1, 2), (3, 4, 5), (0, 3, 0), (1, 1), (2, 2))])),
    ('/qizi', rec(2, {i: [C(60, 40, 60 * i)] for i in range(2)})),
    ('/pai', rec(4, {0: [B(24, 34, 0, 0)], 1: [B(24, 34, 0, 0, 24)], 2: [B(12, 16, 0, 0, 48)], 3: [B(16, 16, 0, 0, 60)]})),
    ('/mianban', rec(3, {0: [B(60, 90, 0, 0)], 1: [B(240, 60, 0, 0)], 2: [B(80, 24, 0, 0)]})),
    ('/wujiang', rec(30, dict([(i, [C(60, 80, 60 * i)]) for i in range(15)] + [(i + 15, [B(20, 20, 0, 0, 20 * i, 80)]) for i in range(15)]),
                     [[(i, 4, 0, 8), (i, 4, 0, 4), (i, 4, 0, 0)] for i in range(15)])),
    ('/jineng', rec(5, dict([(i, [C(24, 24, 24 * i)]) for i in range(3)] + [(3, [B(12, 12, 0, 0)]), (4, [B(110, 20, 0, 0)])]),
                    [[(0, 4), (1, 4), (2, 4)]])),
]

NAMES = ['刘备', '曹操', '孙权']
NATIONS = ['蜀', '魏', '吴']
SEAT_NATIONS = [[0, 1, 2], [1, 2, 0], [2, 0, 1]]
WARRIORS = [('关羽', 1), ('张飞', 0), ('赵云', 2), ('诸葛亮', 0), ('黄忠', 1), ('夏侯惇', 1), ('张辽', 0), ('许褚', 2),
            ('典韦', 1), ('司马懿', 0), ('郭嘉', 2), ('周瑜', 0), ('吕蒙', 1), ('甘宁', 2), ('陆逊', 0)]
WARRIOR_NATION = [0] * 5 + [1] * 6 + [2] * 4
SKILLS = ['技能「先机」：本局自己出牌之前，可丢掉手中最小的一张牌。',
          '技能「稳定大局」：让下家跳过它的下一轮。',
          '技能「转危为安」：对手只剩两张牌以内时可用，两家对手都不出，直到你再出牌。']

STARTS = [
    [(3, '天下三分，三家约好不动刀兵，改用斗地主争夺城池。'), (0, '我兵少将寡，牌技却不差，诸位请了！'),
     (1, '玄德，你的城池我早就看上了。'), (2, '二位先打，我来捡个便宜。'), (3, '一局定输赢，输家交出一座城。')],
    [(3, '群雄并起，今日不比兵马，只比牌技。'), (0, '这地主我当定了，谁来一战？'),
     (1, '孟德别急，江东的牌也不好惹。'), (2, '谁赢了城池就归谁，公平得很。'), (3, '牌已洗好，请各位入座。')],
    [(3, '江东少主初次上桌，众人都想看个热闹。'), (0, '我年纪虽轻，出牌可从不手软。'),
     (1, '仲谋，打牌讲究配合，可别乱出。'), (2, '小娃娃，先把底牌看清楚再说话。'), (0, '那就牌桌上见分晓！')],
]
PAGES_A = [
    [(3, '第一战开始，三家各自清点城池。'), (1, '这一把我来叫地主，谁也别抢。'),
     (0, '{1}，话别说太早，牌还没发完呢。'), (2, '我看你们谁先沉不住气。')],
    [(3, '上一局刚散，硝烟未尽。'), (2, '我手里有炸弹，劝你们小心。'),
     (0, '炸弹谁没有？出牌见真章。'), (1, '{2}，上回的账还没算呢。')],
    [(3, '城池越来越少，牌桌越来越热。'), (0, '这一局若赢，大事可成。'), (1, '输了我就回去再练练。'),
     (2, '别高兴太早，王炸还在后头。'), (3, '众人屏住呼吸，开始发牌。')],
]
PAGES_B = [
    [(3, '帐中又摆开了牌桌。'), (2, '{0}，听说你最近手气不错？'),
     (0, '运气是一半，算牌是另一半。'), (1, '少说两句，快叫分吧。')],
    [(3, '探马来报，两家要联手做农民。'), (1, '{2}，这局我们一起打地主。'),
     (2, '好，先赢了再分城。'), (0, '二对一又如何，照样赢给你们看。')],
    [(3, '最后的城池摆在桌上。'), (0, '胜负在此一举，诸位请。'),
     (2, '我这手牌可不一般。'), (1, '那就各凭本事吧！')],
]
LORD_INFO = [(0, '蜀主刘备：仁厚得人心，手下武将忠勇。'), (1, '魏主曹操：兵多将广，谋士如云。'),
             (2, '吴主孙权：坐拥江东，水军善战。')]
BANNERS = ['刘备：唉，这座城就让给你吧。', '曹操：这把算你运气好！', '孙权：下回我定要赢回来！',
           '刘备：牌不如人，甘拜下风。', '曹操：哼，下一局再见分晓。', '孙权：江东子弟输得起！',
           '刘备：承让了，这座城归我。', '曹操：哈哈，天下英雄不过如此！', '孙权：江东的牌，可不好打吧？',
           '刘备：同心协力，终得一胜。', '曹操：这座城池我收下了。', '孙权：回去再练练吧！']
ENDING = ['牌局一场接一场，城池一座接一座。', '主公凭着好牌技，赢下了最后一座城。',
          '另外两位诸侯拱手认输，愿听号令。', '从此天下不再分为三家。', '百姓不用打仗，只在茶馆里打牌。',
          '武将们放下刀枪，也学会了叫地主。', '有人说，主公靠的是运气。', '也有人说，主公靠的是算牌。',
          '无论如何，天下终于一统。', '全剧终，谢谢游玩三国斗地主！']
TUTORIAL = [
    [(10, '按右软键可使用武将技能，每位武将每局一次。'), (10, '地主一人对两家农民，农民要互相配合。')],
    [(10, '主公好！我来教你在牌桌上争夺城池。'), (11, '三人斗地主：叫分最高的当地主，另两家做农民。'),
     (12, '谁先出完手里的牌，谁那一方就赢。'), (10, '赢了能夺城，还能招来新的武将。'), (11, '先来一局练练手吧！')],
    [(10, '按上或2把牌抬起，按下或8放回。'), (10, '按5或中键打出抬起的牌，按0不要。')],
]


def anim_bin():
    out = b''
    for rid, (name, (n, frames, seqs)) in enumerate(ANIMS):
        parts = []
        blocks = [[] for _ in range(n)]
        for f, bl in frames.items():
            for (x, y, w, h, dx, dy) in bl:
                if (x, y, w, h) not in parts:
                    parts.append((x, y, w, h))
                blocks[f].append((parts.index((x, y, w, h)), dx, dy, 0))
        steps = [s if len(s) == 4 else s + (0, 0) for q in seqs for s in q]
        out += struct.pack('>BH', rid, len(parts)) + b''.join(struct.pack('>4h', *p) for p in parts)
        out += struct.pack('>B', n) + bytes(len(b) for b in blocks)
        out += b''.join(struct.pack('>4h', *k) for b in blocks for k in b)
        out += struct.pack('>B', len(seqs)) + bytes(len(q) for q in seqs)
        out += bytes(s[0] for s in steps) + bytes(s[1] for s in steps)
        out += b''.join(struct.pack('>2b', s[2], s[3]) for s in steps)
    return out + b'\xff'


def png(w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def panel(pages):
    out = struct.pack('>B', len(pages))
    for frames, lines in pages:
        out += struct.pack('>B', len(frames))
        for r in frames:
            out += struct.pack('>B%dh' % len(r), len(r), *r)
        out += struct.pack('>B', len(lines))
        for sp, text in lines:
            t = text.encode('utf-8')
            out += struct.pack('>bH', sp, len(t)) + t
    return out


def midi(program, notes):
    ev = bytes([0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0, 0xC0, program])
    for n in notes:
        ev += bytes([0, 0x90, n, 90, 0x60, 0x80, n, 0])
    ev += bytes([0, 0xFF, 0x2F, 0])
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def dialog(lord, pages):
    names = [NAMES[n] for n in SEAT_NATIONS[lord]]
    return panel([([], [(s, t.format(*names)) for s, t in p]) for p in pages])


def files():
    out = {'/anim.bin': anim_bin()}
    images = [(name, n) for name, n in ANIMS] + [('/link', None)]
    for i, (name, r) in enumerate(images):
        if r is None:
            w, h = 240, 320
        else:
            rects = [b for bl in r[1].values() for b in bl]
            w, h = max(b[0] + b[2] for b in rects), max(b[1] + b[3] for b in rects)
        rgb = [int(c * 255) for c in colorsys.hsv_to_rgb(i / len(images), 0.65, 0.9)]
        out[name] = png(w, h, rgb)
    for lord, key in enumerate(('liubei', 'caocao', 'sunquan')):
        out['/%s_start.bin' % key] = dialog(lord, [STARTS[lord]])
        out['/%s_a.bin' % key] = dialog(lord, PAGES_A)
        out['/%s_b.bin' % key] = dialog(lord, PAGES_B)
    out['/warrors_show.bin'] = panel([([], [(3, '%s前来投奔%s，加入%s军！' % (w, NAMES[WARRIOR_NATION[i]], NATIONS[WARRIOR_NATION[i]])),
                                            (3, SKILLS[k])]) for i, (w, k) in enumerate(WARRIORS)])
    out['/jiaoxue.bin'] = panel([([], p) for p in TUTORIAL])
    out['/lordSkill.bin'] = panel([([], LORD_INFO)] * 3 + [([], [(3, t) for t in BANNERS])])
    out['/LordCallScore.bin'] = panel([([], [(0, '刘备：我押一座城！'), (1, '曹操：这地主我当了！'), (2, '孙权：我也来叫分！')])])
    out['/GameOver.bin'] = panel([([], [(3, t) for t in ENDING]), ([[60, 40, 120, 150]] * 3, [])])
    out['/common.bin'] = panel([([[x - 14, y - 14, 28, 28] for x, y in CITIES], [])])
    out['/MenuBG.mid'] = midi(0, [60, 64, 67, 72])
    out['/GameBG.mid'] = midi(24, [57, 60, 64, 62, 60])
    out['/sound.mid'] = midi(11, [72, 76])
    return out


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for name, data in files().items():
        with open(os.path.join(OUT, name[1:]), 'wb') as f:
            f.write(data)
