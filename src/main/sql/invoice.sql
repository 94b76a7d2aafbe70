-- invoice.sqlite: schema + seed (build: sqlite3 invoice.sqlite < invoice.sql)
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE settings (
  set_ID             INTEGER PRIMARY KEY CHECK (set_ID = 1),
  set_CurrencyCode   TEXT    NOT NULL DEFAULT 'USD',
  set_CurrencySymbol TEXT    NOT NULL DEFAULT '$',
  set_InvPrefix      TEXT    NOT NULL DEFAULT 'INV',
  set_EstPrefix      TEXT    NOT NULL DEFAULT 'EST',
  set_InvTitle       TEXT    NOT NULL DEFAULT 'Invoice',
  set_EstTitle       TEXT    NOT NULL DEFAULT 'Estimate',
  set_InvoiceNotes   TEXT    NOT NULL DEFAULT '',
  set_EstimateNotes  TEXT    NOT NULL DEFAULT '',
  set_DefaultTheme   INTEGER NOT NULL DEFAULT 0,
  set_UseShipping    INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE business (
  bus_ID          INTEGER PRIMARY KEY AUTOINCREMENT,
  bus_CompanyName TEXT    NOT NULL DEFAULT '',
  bus_Name        TEXT             DEFAULT '',
  bus_Email       TEXT    NOT NULL DEFAULT '',
  bus_Phone       TEXT    NOT NULL DEFAULT '',
  bus_Addr1       TEXT    NOT NULL DEFAULT '',
  bus_Addr2       TEXT    NOT NULL DEFAULT '',
  bus_Addr3       TEXT    NOT NULL DEFAULT '',
  bus_Number      TEXT    NOT NULL DEFAULT '',
  bus_Logo        TEXT    NOT NULL DEFAULT '',
  bus_Status      INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE clients (
  client_ID     INTEGER PRIMARY KEY AUTOINCREMENT,
  client_Name   TEXT    NOT NULL DEFAULT '',
  client_Email  TEXT    NOT NULL DEFAULT '',
  client_Phone  TEXT             DEFAULT '',
  client_Addr1  TEXT             DEFAULT '',
  client_Addr2  TEXT             DEFAULT '',
  client_Addr3  TEXT             DEFAULT '',
  client_Status INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE items (
  item_ID          INTEGER PRIMARY KEY AUTOINCREMENT,
  item_Name        TEXT    NOT NULL DEFAULT '',
  item_Price       REAL    NOT NULL DEFAULT 0,
  item_Taxable     INTEGER NOT NULL DEFAULT 1,
  item_Description TEXT             DEFAULT ''
);

CREATE TABLE taxes (
  tax_ID         INTEGER PRIMARY KEY AUTOINCREMENT,
  tax_Name       TEXT    NOT NULL DEFAULT '',
  tax_Percentage REAL    NOT NULL DEFAULT 0,
  tax_Status     INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE currency (
  cur_ID     INTEGER PRIMARY KEY,
  cur_Code   TEXT NOT NULL UNIQUE,
  cur_Symbol TEXT NOT NULL
);

CREATE TABLE invoice (
  inv_ID            INTEGER PRIMARY KEY AUTOINCREMENT,
  inv_Number        TEXT    NOT NULL DEFAULT '',
  inv_PONumber      TEXT             DEFAULT '',
  inv_Date          TEXT    NOT NULL,
  inv_CompanyID     INTEGER          DEFAULT 1,
  inv_ClientID      INTEGER          DEFAULT 0,
  inv_SubTotal      REAL             DEFAULT 0,
  inv_DiscountType  INTEGER          DEFAULT 2,
  inv_DiscountValue REAL             DEFAULT 0,
  inv_ShippingValue REAL             DEFAULT 0,
  inv_GrandTotal    REAL             DEFAULT 0,
  inv_TotalPaid     REAL             DEFAULT 0,
  inv_Notes         TEXT             DEFAULT '',
  inv_DueDate       TEXT    NOT NULL DEFAULT '',
  inv_DueDateType   INTEGER NOT NULL DEFAULT -1,
  inv_Theme         INTEGER NOT NULL DEFAULT 0,
  inv_Type          INTEGER NOT NULL DEFAULT 1,
  inv_Status        INTEGER NOT NULL DEFAULT 1,
  inv_Archived      INTEGER NOT NULL DEFAULT 0,
  inv_SignatureID   INTEGER          DEFAULT 0
);

CREATE TABLE invoice_items (
  inv_UniqueID         INTEGER PRIMARY KEY AUTOINCREMENT,
  inv_InvoiceID        INTEGER NOT NULL,
  inv_ItemID           INTEGER          DEFAULT '',
  inv_ItemName         TEXT    NOT NULL DEFAULT '',
  inv_ItemDesc         TEXT             DEFAULT '',
  inv_ItemPrice        REAL             DEFAULT 0,
  inv_ItemQuantity     REAL             DEFAULT 1,
  inv_ItemDiscount     REAL             DEFAULT 0,
  inv_ItemDiscountType INTEGER NOT NULL DEFAULT 2,
  inv_ItemTotal        REAL             DEFAULT 0,
  inv_Taxable          INTEGER          DEFAULT 1,
  inv_Order            INTEGER          DEFAULT 0,
  inv_Status           INTEGER          DEFAULT 1
);

CREATE TABLE invoice_taxes (
  invt_ID         INTEGER PRIMARY KEY AUTOINCREMENT,
  invt_InvoiceID  INTEGER NOT NULL,
  inv_TaxID       INTEGER NOT NULL,
  invt_TaxName    TEXT    NOT NULL DEFAULT '',
  invt_TaxPercent REAL             DEFAULT 0
);

CREATE TABLE payments (
  pmt_ID        INTEGER PRIMARY KEY AUTOINCREMENT,
  pmt_InvoiceID INTEGER NOT NULL,
  pmt_Date      TEXT    NOT NULL,
  pmt_Amount    REAL             DEFAULT 0,
  pmt_Type      INTEGER NOT NULL DEFAULT 1,
  pmt_Notes     TEXT             DEFAULT ''
);

CREATE TABLE invoice_signature (
  sign_ID        INTEGER PRIMARY KEY AUTOINCREMENT,
  sign_InvoiceID INTEGER NOT NULL UNIQUE,
  sign_Data      TEXT    NOT NULL
);

CREATE INDEX idx_invoice_items_invoice ON invoice_items (inv_InvoiceID);
CREATE INDEX idx_invoice_taxes_invoice ON invoice_taxes (invt_InvoiceID);
CREATE INDEX idx_payments_invoice      ON payments (pmt_InvoiceID);

-- seed ------------------------------------------------------------------
INSERT INTO settings (set_ID, set_CurrencyCode, set_CurrencySymbol, set_InvPrefix, set_EstPrefix,
                      set_InvTitle, set_EstTitle, set_InvoiceNotes, set_EstimateNotes,
                      set_DefaultTheme, set_UseShipping)
VALUES (1, 'USD', '$', 'INV', 'EST', 'Invoice', 'Estimate', '', '', 0, 1);

INSERT INTO business (bus_ID, bus_CompanyName, bus_Name, bus_Email, bus_Phone, bus_Addr1, bus_Addr2,
                      bus_Addr3, bus_Number, bus_Logo, bus_Status)
VALUES (1, '', '', '', '', '', '', '', '', '', 1);

INSERT INTO taxes (tax_ID, tax_Name, tax_Percentage, tax_Status) VALUES
  (1, 'Tax',       0.0, 1),
  (2, 'VAT',      20.0, 0),
  (3, 'Sales Tax', 8.0, 0);

INSERT INTO currency (cur_ID, cur_Code, cur_Symbol) VALUES
  ( 1,'AED','AED'), ( 2,'AUD','A$'),  ( 3,'BRL','R$'),  ( 4,'CAD','C$'),  ( 5,'CHF','CHF'),
  ( 6,'CNY','¥'),   ( 7,'DKK','kr'),  ( 8,'EUR','€'),   ( 9,'GBP','£'),   (10,'HKD','HK$'),
  (11,'IDR','Rp'),  (12,'ILS','₪'),   (13,'INR','₹'),   (14,'JPY','¥'),   (15,'KRW','₩'),
  (16,'MXN','MX$'), (17,'MYR','RM'),  (18,'NGN','₦'),   (19,'NOK','kr'),  (20,'NZD','NZ$'),
  (21,'PHP','₱'),   (22,'PLN','zł'),  (23,'RUB','₽'),   (24,'SAR','SAR'), (25,'SEK','kr'),
  (26,'SGD','S$'),  (27,'THB','฿'),   (28,'TRY','₺'),   (29,'USD','$'),   (30,'ZAR','R');
