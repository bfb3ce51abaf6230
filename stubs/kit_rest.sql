-- The restaurant's database, as the SQL Server stand-in (SqlServerStandIn.java) loads it into H2.
CREATE SCHEMA DBO;
SET SCHEMA DBO;

CREATE TABLE Kamarieret (ID INT PRIMARY KEY, Emri VARCHAR(50), Fjalekalimi VARCHAR(50), Ngjyra VARCHAR(10));
CREATE TABLE tavgroupsremote (ID INT PRIMARY KEY, Emri VARCHAR(50));
CREATE TABLE Tavolinat (ID INT PRIMARY KEY, Emri VARCHAR(20) UNIQUE, Grupi INT, Para VARCHAR(20));

CREATE TABLE tbcCategories (CatID INT PRIMARY KEY, Category VARCHAR(100), Kuzhine INT DEFAULT 0, color INT,
    prncat INT, rowno INT, colno INT, ThisID VARCHAR(100));
CREATE TABLE tbMenu (MenuID INT PRIMARY KEY, MenuItem VARCHAR(50), MenuCode VARCHAR(16), MenuPrice DECIMAL(10, 2) DEFAULT 0,
    Tastieri VARCHAR(50), Konto VARCHAR(10), ExtraArt INT DEFAULT 0, ExtraCode VARCHAR(16), Nr INT, TopArt INT DEFAULT 0,
    ThisID VARCHAR(100), MinusArt INT DEFAULT 0, Price2 DECIMAL(10, 2) DEFAULT 0, Price2Koha TIMESTAMP(0), color INT, menucat INT);

-- an order (fature) of a table, open until it is closed as an invoice or a receipt
CREATE TABLE Faturat (UID VARCHAR(40) PRIMARY KEY, Tavolina VARCHAR(20), Kamarieri VARCHAR(50), Hapur INT,
    Lloji VARCHAR(10), Koha TIMESTAMP(0));
-- its lines, sent to the kitchen in rounds
CREATE TABLE Slave (ID INT IDENTITY(1, 1) PRIMARY KEY, UID VARCHAR(40), RoundID INT, MenuID INT, Artikulli VARCHAR(50),
    Sasia INT, Cmimi DECIMAL(10, 2), Shenimi VARCHAR(200), Kamarieri VARCHAR(50), Koha TIMESTAMP(0), Printuar INT DEFAULT 0);

INSERT INTO Kamarieret VALUES (1, 'Beni', '1234', '#D32F2F'), (2, 'Arta', '5678', '#1976D2');
INSERT INTO tavgroupsremote VALUES (1, 'Salla'), (2, 'Terasa');
INSERT INTO Tavolinat VALUES (1, '1', 1, 'Tavolina'), (2, '2', 1, 'Tavolina'), (3, '3', 1, 'Tavolina'),
    (4, '4', 1, 'Tavolina'), (5, 'T1', 2, 'Terasa'), (6, 'T2', 2, 'Terasa');
INSERT INTO tbcCategories VALUES (1, 'Pije', 0, 0, 1, 1, 1, 'c1'), (2, 'Ushqim', 1, 0, 2, 1, 2, NULL);
INSERT INTO tbMenu (MenuID, MenuItem, MenuCode, MenuPrice, Nr, ThisID, menucat) VALUES
    (1, 'Kafe', 'K1', 1.00, 1, 'm1', 1), (2, 'Coca Cola', 'K2', 1.50, 2, 'm2', 1), (3, 'Uje', 'K3', 0.50, 3, 'm3', 1),
    (4, 'Pica', 'U1', 5.00, 1, 'm4', 2), (5, 'Sallate', 'U2', 3.50, 2, 'm5', 2);
