#!/usr/bin/env python3
"""Builds src/main/assets/china_province_city_zone.zone, the region database that
ui/myzhaocai/wheelview/DqxxUtils copies and queries (province -> city -> county pickers).
Tables T_Province, T_City, T_Zone, each (code INTEGER, name TEXT, parent INTEGER);
codes are the GB/T 2260 division codes, parent is the code of the level above (0 for provinces).
Only a handful of real provinces, cities and counties. Run: python3 make_region_db.py"""
import os, sqlite3

PROVINCES = [(110000, '北京市'), (310000, '上海市'), (320000, '江苏省'), (330000, '浙江省'),
             (440000, '广东省'), (150000, '内蒙古自治区')]
CITIES = [(110100, '北京市', 110000), (310100, '上海市', 310000),
          (320100, '南京市', 320000), (320500, '苏州市', 320000),
          (330100, '杭州市', 330000), (330200, '宁波市', 330000),
          (440100, '广州市', 440000), (440300, '深圳市', 440000), (441900, '东莞市', 440000),
          (150100, '呼和浩特市', 150000), (150700, '呼伦贝尔市', 150000)]
ZONES = [(110101, '东城区', 110100), (110102, '西城区', 110100), (110105, '朝阳区', 110100),
         (110108, '海淀区', 110100),
         (310101, '黄浦区', 310100), (310104, '徐汇区', 310100), (310115, '浦东新区', 310100),
         (320102, '玄武区', 320100), (320106, '鼓楼区', 320100),
         (320505, '虎丘区', 320500), (320506, '吴中区', 320500),
         (330102, '上城区', 330100), (330106, '西湖区', 330100), (330203, '海曙区', 330200),
         (440103, '荔湾区', 440100), (440104, '越秀区', 440100), (440106, '天河区', 440100),
         (440303, '罗湖区', 440300), (440304, '福田区', 440300), (440305, '南山区', 440300),
         (150102, '新城区', 150100), (150721, '阿荣旗', 150700), (150782, '牙克石市', 150700)]
# 东莞市 (441900) has no county-level divisions: its county list is empty.

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'assets', 'china_province_city_zone.zone')
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute('PRAGMA journal_mode=DELETE')
for table, rows in (('T_Province', [(c, n, 0) for c, n in PROVINCES]), ('T_City', CITIES), ('T_Zone', ZONES)):
    db.execute('CREATE TABLE %s (code INTEGER PRIMARY KEY, name TEXT NOT NULL, parent INTEGER NOT NULL)' % table)
    db.executemany('INSERT INTO %s VALUES (?, ?, ?)' % table, rows)
db.commit()
db.execute('VACUUM')
db.close()
print(out, os.path.getsize(out), 'bytes')
