CREATE TABLE IF NOT EXISTS declare_report (id BIGINT PRIMARY KEY, model_id BIGINT, template_type VARCHAR(50), org_id BIGINT,
  skssqq VARCHAR(10), skssqz VARCHAR(10), business_data VARCHAR, tree VARCHAR);
CREATE TABLE IF NOT EXISTS declare_cell (report_id BIGINT, cell_key VARCHAR(200), cell_value VARCHAR(2000), edited BOOLEAN,
  PRIMARY KEY (report_id, cell_key));
CREATE TABLE IF NOT EXISTS declare_remark (report_id BIGINT, cell_key VARCHAR(200), remark VARCHAR(2000), PRIMARY KEY (report_id, cell_key));
CREATE TABLE IF NOT EXISTS declare_dynrow (report_id BIGINT, area VARCHAR(200), row_no INT, PRIMARY KEY (report_id, area, row_no));
CREATE TABLE IF NOT EXISTS rulefetch_adjust (report_id BIGINT, cell_key VARCHAR(200), adjust_value VARCHAR(200), PRIMARY KEY (report_id, cell_key));
CREATE TABLE IF NOT EXISTS declare_risk_item (report_id BIGINT, item_type INT, kind VARCHAR(20), message VARCHAR(2000));
CREATE TABLE IF NOT EXISTS tctrc_result (id VARCHAR(50) PRIMARY KEY, org_id BIGINT, template_type VARCHAR(50), skssqq VARCHAR(10),
  skssqz VARCHAR(10), risk_level VARCHAR(20), message VARCHAR(2000));
CREATE TABLE IF NOT EXISTS bdtaxr_preferential_item (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(200));
CREATE SEQUENCE IF NOT EXISTS declare_report_seq START WITH 1000;
INSERT INTO bdtaxr_preferential_item SELECT * FROM (VALUES
  (1315279067611882497, 'JJKC01', '研发费用加计扣除（一般企业）'),
  (1315279067611882498, 'JJKC02', '研发费用加计扣除（科技型中小企业）'),
  (1315279067611882499, 'JJKC03', '研发费用加计扣除（制造业企业）'),
  (1315279067611882500, 'JJKC04', '安置残疾人员工资加计扣除'),
  (1315279067611882501, 'JMSE01', '高新技术企业减按15%税率征收'),
  (1315279067611882502, 'JMSE02', '小型微利企业减免所得税')) v (id, number, name)
  WHERE v.id NOT IN (SELECT id FROM bdtaxr_preferential_item);
INSERT INTO declare_cell SELECT * FROM (VALUES
  (1, 'tccit_qysds_zb#1#yysr', '1000000.00', FALSE),
  (1, 'tccit_qysds_zb#1#yycb', '600000.00', FALSE),
  (1, 'tccit_qysds_zb#1#xxwlqy', '否', FALSE),
  (1, 'tccit_qysds_ext_dyn1#1#item', '1315279067611882501', FALSE),
  (1, 'tccit_qysds_ext_dyn1#1#itemamount', '20000.00', FALSE)) v (report_id, cell_key, cell_value, edited)
  WHERE NOT EXISTS (SELECT 1 FROM declare_report WHERE id = 1);
INSERT INTO declare_dynrow SELECT 1, 'tccit_qysds_ext_dyn1', 1 WHERE NOT EXISTS (SELECT 1 FROM declare_report WHERE id = 1);
INSERT INTO declare_report SELECT 1, 1001, 'qysds', 100001, '2026-01-01', '2026-12-31', NULL, NULL
  WHERE NOT EXISTS (SELECT 1 FROM declare_report WHERE id = 1)
