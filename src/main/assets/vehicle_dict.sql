-- 车辆字典库 vehicle_dict.db: tools.DatabaseContext runs this script once, statement by statement (each ends with ";" at
-- a line end), into AppConstants.DB_RES_FILE_PATH. Tables and columns as the app queries them:
-- vehicle_brand_dict (Activity_add_car, Activity_add_car_transmission), vehicle_model_dict (Activity_add_car_year,
-- _displacement, Activity_list), obd_fault_dict (ActivityCarStatusIndex), rescues_dict (ActivityFroServerRescue).
-- DVN_PL is the displacement in ml; a logo is a file name whose name without extension names a drawable.
CREATE TABLE vehicle_brand_dict (dvn_brand TEXT, DVN_BRAND_LOGO TEXT, dvn_series TEXT, DVN_GEARBOXES TEXT);
INSERT INTO vehicle_brand_dict VALUES
('奥迪', 'aodi.png', 'A4L', '双离合/无级变速'), ('奥迪', 'aodi.png', 'A6L', '双离合/无级变速'), ('奥迪', 'aodi.png', 'Q5', '手自一体'),
('宝马', 'baoma.png', '3系', '手动/手自一体'), ('宝马', 'baoma.png', '5系', '手自一体'), ('宝马', 'baoma.png', 'X1', '手自一体'),
('本田', 'bentian.png', '雅阁', '自动'), ('本田', 'bentian.png', '思域', '手动/自动'), ('本田', 'bentian.png', 'CR-V', '自动'),
('别克', 'bieke.png', '英朗', '手动/手自一体'), ('别克', 'bieke.png', '君威', '手自一体'),
('大众', 'dazhong.png', '朗逸', '手动/双离合'), ('大众', 'dazhong.png', '速腾', '手动/手自一体'), ('大众', 'dazhong.png', '帕萨特', '双离合'),
('丰田', 'fengtian.png', '卡罗拉', '手动/无级变速'), ('丰田', 'fengtian.png', '凯美瑞', '手自一体'),
('现代', 'xiandai.png', '伊兰特', '手动'), ('现代', 'xiandai.png', 'ix35', '手自一体'),
('吉利', 'jili.png', '帝豪', '手动'), ('吉利', 'jili.png', '远景', '自动'),
('Jeep', 'jeep.png', '自由光', '手自一体');
CREATE TABLE vehicle_model_dict (DVN_BRAND TEXT, DVN_BRAND_LOGO TEXT, DVN_SERIES TEXT, DVN_TYPE TEXT, DVN_GAS TEXT, DVN_GEARBOXES_TYPE TEXT, DVN_PL TEXT);
INSERT INTO vehicle_model_dict VALUES
('奥迪', 'aodi.png', 'A4L', '2013款 35 TFSI 自动标准型', '97号(京95号)', '无级变速(CVT)', '1984'),
('奥迪', 'aodi.png', 'A4L', '2015款 30 TFSI 自动舒适型', '97号(京95号)', '7挡双离合', '1798'),
('奥迪', 'aodi.png', 'A6L', '2014款 TFSI 标准型', '97号(京95号)', '无级变速(CVT)', '1984'),
('奥迪', 'aodi.png', 'A6L', '2014款 35 FSI quattro 豪华型', '97号(京95号)', '7挡双离合', '2773'),
('奥迪', 'aodi.png', 'Q5', '2013款 40 TFSI 技术型', '97号(京95号)', '8挡手自一体', '1984'),
('宝马', 'baoma.png', '3系', '2014款 320Li 时尚型', '97号(京95号)', '8挡手自一体', '1997'),
('宝马', 'baoma.png', '3系', '2014款 316i 进取型', '97号(京95号)', '6挡手动', '1598'),
('宝马', 'baoma.png', '5系', '2014款 525Li 豪华设计套装', '97号(京95号)', '8挡手自一体', '1997'),
('宝马', 'baoma.png', 'X1', '2014款 sDrive18i 时尚型', '97号(京95号)', '6挡手自一体', '1997'),
('本田', 'bentian.png', '雅阁', '2014款 2.0L LX 舒适版', '93号(京92号)', '5挡自动', '1997'),
('本田', 'bentian.png', '雅阁', '2014款 2.4L EX 豪华版', '93号(京92号)', '5挡自动', '2356'),
('本田', 'bentian.png', '思域', '2014款 1.8L 手动舒适版', '93号(京92号)', '5挡手动', '1799'),
('本田', 'bentian.png', '思域', '2014款 1.8L 自动经典版', '93号(京92号)', '5挡自动', '1799'),
('本田', 'bentian.png', 'CR-V', '2015款 2.0L 两驱都市版', '93号(京92号)', '5挡自动', '1997'),
('别克', 'bieke.png', '英朗', '2015款 15N 手动进取型', '93号(京92号)', '5挡手动', '1598'),
('别克', 'bieke.png', '英朗', '2015款 15N 自动精英型', '93号(京92号)', '6挡手自一体', '1598'),
('别克', 'bieke.png', '君威', '2014款 2.0L 领先型', '93号(京92号)', '6挡手自一体', '1998'),
('大众', 'dazhong.png', '朗逸', '2013款 1.6L 手动舒适版', '93号(京92号)', '5挡手动', '1598'),
('大众', 'dazhong.png', '朗逸', '2013款 1.4TSI DSG豪华版', '93号(京92号)', '7挡双离合', '1390'),
('大众', 'dazhong.png', '速腾', '2014款 1.6L 自动时尚型', '93号(京92号)', '6挡手自一体', '1598'),
('大众', 'dazhong.png', '速腾', '2014款 1.4TSI 手动豪华型', '93号(京92号)', '5挡手动', '1395'),
('大众', 'dazhong.png', '帕萨特', '2014款 1.8TSI DSG尊荣版', '97号(京95号)', '7挡双离合', '1798'),
('丰田', 'fengtian.png', '卡罗拉', '2014款 1.6L 手动GL', '93号(京92号)', '6挡手动', '1598'),
('丰田', 'fengtian.png', '卡罗拉', '2014款 1.6L CVT GL-i', '93号(京92号)', '无级变速(CVT)', '1598'),
('丰田', 'fengtian.png', '凯美瑞', '2013款 2.0G 豪华版', '93号(京92号)', '6挡手自一体', '1998'),
('现代', 'xiandai.png', '伊兰特', '2011款 1.6L 手动真皮版', '90号(京89号)', '5挡手动', '1591'),
('现代', 'xiandai.png', 'ix35', '2013款 2.0L 自动两驱精英版', '93号(京92号)', '6挡手自一体', '1998'),
('吉利', 'jili.png', '帝豪', '2014款 1.5L 手动精英型', '93号(京92号)', '5挡手动', '1498'),
('吉利', 'jili.png', '远景', '2013款 1.8L 自动尊贵型', '93号(京92号)', '4挡自动', '1799'),
('Jeep', 'jeep.png', '自由光', '2014款 2.4L 精锐版', '93号(京92号)', '9挡手自一体', '2360');
CREATE TABLE obd_fault_dict (ofd_name TEXT, ofd_definition_cn TEXT, ofd_definition_en TEXT);
INSERT INTO obd_fault_dict VALUES
('P0101', '空气流量计电路范围/性能故障', 'Mass or Volume Air Flow Circuit Range/Performance Problem'),
('P0115', '发动机冷却液温度电路故障', 'Engine Coolant Temperature Circuit Malfunction'),
('P0130', '氧传感器电路故障（第1排传感器1）', 'O2 Sensor Circuit Malfunction (Bank 1 Sensor 1)'),
('P0171', '系统过稀（第1排）', 'System Too Lean (Bank 1)'),
('P0300', '检测到随机/多缸失火', 'Random/Multiple Cylinder Misfire Detected'),
('P0301', '检测到1缸失火', 'Cylinder 1 Misfire Detected'),
('P0335', '曲轴位置传感器A电路故障', 'Crankshaft Position Sensor A Circuit Malfunction'),
('P0420', '催化系统效率低于阈值（第1排）', 'Catalyst System Efficiency Below Threshold (Bank 1)'),
('P0500', '车速传感器故障', 'Vehicle Speed Sensor Malfunction'),
('P0562', '系统电压过低', 'System Voltage Low');
CREATE TABLE rescues_dict (rd_unit_name TEXT, rd_unit_tel TEXT);
INSERT INTO rescues_dict VALUES
('奥迪道路救援', '400-800-1001'), ('宝马道路救援', '400-800-1002'), ('本田道路救援', '400-800-1003'),
('别克道路救援', '400-800-1004'), ('大众道路救援', '400-800-1005/400-800-1015'), ('丰田道路救援', '400-800-1006'),
('现代道路救援', '400-800-1007'), ('吉利道路救援', '400-800-1008'), ('Jeep道路救援', '400-800-1009'),
('全国高速公路救援', '12122'), ('交通事故报警', '122');
